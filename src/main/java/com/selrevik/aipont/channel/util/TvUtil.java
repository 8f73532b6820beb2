/*
 * Publishes the app's preview channels on the TV home screen through the TvContract provider.
 * scheduleSyncingChannel queues SyncChannelJobService, whose background task calls syncChannels.
 * For each subscription without a saved channel id, syncChannels inserts the channel and one
 * program per movie, records the result in MockDatabase and asks for the channel to be shown. That
 * record is what keeps a later sync from publishing the same channel twice.
 */
package com.selrevik.aipont.channel.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.selrevik.aipont.channel.SyncChannelJobService;
import com.selrevik.aipont.channel.model.MockDatabase;
import com.selrevik.aipont.channel.model.MockMovieService;
import com.selrevik.aipont.channel.model.Movie;
import com.selrevik.aipont.channel.model.Subscription;

import java.util.List;

/**
 * Publishes the app's channels on the TV home screen (preview channels, API 26 and up).
 */
public class TvUtil {
    private static final String TAG = "TvUtil";
    /**
     * With a fixed id, scheduling again replaces any pending job with this id, so at most one sync
     * waits.
     */
    private static final int SYNC_CHANNEL_JOB_ID = 1;

    /**
     * Schedules SyncChannelJobService to run as soon as possible.
     */
    public static void scheduleSyncingChannel(Context context) {
        // Below API 26 there are no preview channels, so nothing is scheduled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        ComponentName componentName = new ComponentName(context, SyncChannelJobService.class);
        JobInfo jobInfo = new JobInfo.Builder(SYNC_CHANNEL_JOB_ID, componentName)
                .setOverrideDeadline(0)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);
    }

    /**
     * Makes a channel for each subscription, with a program for each movie. A channel that was
     * made before is left as it is.
     */
    public static void syncChannels(Context context) {
        List<Subscription> subscriptions = MockMovieService.createUniversalSubscriptions(context);
        if (subscriptions == null) {
            return;
        }
        List<Movie> movies = MockMovieService.getList(context);
        for (Subscription subscription : subscriptions) {
            // A saved channel is skipped entirely; its programs are not updated even if the movie
            // list has changed.
            if (MockDatabase.findChannelId(context, subscription.getName()) != -1L) {
                continue;
            }
            ContentValues channel = new ContentValues();
            channel.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW);
            channel.put(TvContract.Channels.COLUMN_DISPLAY_NAME, subscription.getName());
            channel.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, subscription.getAppLinkIntentUri());
            // The provider returns the new row's URI, which ends in its id, or null when it
            // refuses the insert.
            Uri channelUri = context.getContentResolver().insert(TvContract.Channels.CONTENT_URI, channel);
            if (channelUri == null) {
                Log.e(TAG, "No channel made for " + subscription.getName());
                // Nothing is saved for this subscription, so the next sync tries to make its
                // channel again.
                continue;
            }
            // parseId reads the trailing number: a URI ending in /channel/12 gives 12.
            long channelId = ContentUris.parseId(channelUri);
            for (Movie movie : movies) {
                ContentValues program = new ContentValues();
                program.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
                program.put(TvContract.PreviewPrograms.COLUMN_TYPE, TvContract.PreviewPrograms.TYPE_MOVIE);
                program.put(TvContract.PreviewPrograms.COLUMN_TITLE, movie.getTitle());
                program.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, movie.getCardImageUrl());
                program.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI,
                        AppLinkHelper.buildPlaybackUri(channelId, movie.getId()).toString());
                program.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, String.valueOf(movie.getId()));
                context.getContentResolver().insert(TvContract.PreviewPrograms.CONTENT_URI, program);
            }
            // This runs only after every program insert has been made, so a saved id means the
            // channel's programs were inserted.
            MockDatabase.saveChannel(context, subscription.getName(), channelId, movies);
            // Asks the TV to show the channel; for an app's first channel it does so without asking
            // the user.
            TvContract.requestChannelBrowsable(context, channelId);
        }
    }
}
