/*
 * Builds the links that TvUtil publishes and turns one back into an action object. Each builder
 * appends path segments under the fixed scheme and host. extractAction chooses the action by the
 * first segment and parses the rest, and each action's getAction returns that same segment. The
 * builders never append a position; only a fourth playback segment supplies one.
 */
package com.selrevik.aipont.channel.util;

import android.net.Uri;

import java.util.List;

/**
 * Builds the links that the channel sync publishes, and reads them back in AppLinkActivity:
 * aipont://com.selrevik.aipont/playback/channelId/movieId[/position] and
 * aipont://com.selrevik.aipont/browse/subscriptionName.
 */
public class AppLinkHelper {
    private static final String SCHEME = "aipont";
    private static final String HOST = "com.selrevik.aipont";
    private static final String PLAYBACK = "playback";
    private static final String BROWSE = "browse";

    public static Uri buildPlaybackUri(long channelId, long movieId) {
        return new Uri.Builder().scheme(SCHEME).authority(HOST).appendPath(PLAYBACK)
                .appendPath(String.valueOf(channelId)).appendPath(String.valueOf(movieId)).build();
    }

    public static Uri buildBrowseUri(String subscriptionName) {
        // A name with '/' or spaces is encoded into a single segment, and getPathSegments decodes
        // it back.
        return new Uri.Builder().scheme(SCHEME).authority(HOST).appendPath(BROWSE)
                .appendPath(subscriptionName).build();
    }

    /**
     * Throws IllegalArgumentException for a link of another action.
     */
    public static AppLinkAction extractAction(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // A link with no path has no segment 0, so get(0) throws IndexOutOfBoundsException rather
        // than the IllegalArgumentException below; callers have to handle both.
        switch (segments.get(0)) {
            case PLAYBACK:
                // Segments [playback, 7, 1, 3] give channel 7, movie 1 and position 3; with three
                // segments the position is -1. A non-numeric segment throws NumberFormatException.
                long position = segments.size() > 3 ? Long.parseLong(segments.get(3)) : -1L;
                return new PlaybackAction(Long.parseLong(segments.get(1)), Long.parseLong(segments.get(2)), position);
            case BROWSE:
                // A browse link without a name segment throws IndexOutOfBoundsException.
                return new BrowseAction(segments.get(1));
            default:
                throw new IllegalArgumentException("No action in " + uri);
        }
    }

    public interface AppLinkAction {
        String getAction();
    }

    public static class PlaybackAction implements AppLinkAction {
        private final long channelId;
        private final long movieId;
        private final long position;

        PlaybackAction(long channelId, long movieId, long position) {
            this.channelId = channelId;
            this.movieId = movieId;
            this.position = position;
        }

        @Override
        public String getAction() {
            return PLAYBACK;
        }

        public long getChannelId() {
            return channelId;
        }

        public long getMovieId() {
            return movieId;
        }

        /**
         * -1 when the link has no position.
         */
        public long getPosition() {
            return position;
        }
    }

    public static class BrowseAction implements AppLinkAction {
        private final String subscriptionName;

        BrowseAction(String subscriptionName) {
            this.subscriptionName = subscriptionName;
        }

        @Override
        public String getAction() {
            return BROWSE;
        }

        public String getSubscriptionName() {
            return subscriptionName;
        }
    }
}
