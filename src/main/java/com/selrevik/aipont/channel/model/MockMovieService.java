package com.selrevik.aipont.channel.model;

import android.content.Context;

import com.selrevik.aipont.R;
import com.selrevik.aipont.channel.util.AppLinkHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The programs and channels that the app publishes. A program's id is the one that
 * AppLinkActivity.play maps to its partner app, so the order of TITLES is that of play.
 */
public class MockMovieService {
    private static final String[] TITLES = {
            "Wink", "ivi", "Channel One", "Kinopoisk", "Okko", "More.tv",
            "Premier", "Smotrim", "NTV", "Start", "OK Video"
    };

    public static List<Movie> getList(Context context) {
        // Every card shows the same placeholder image.
        String cardImageUrl = "android.resource://" + context.getPackageName() + "/" + R.drawable.banner_for_size;
        List<Movie> movies = new ArrayList<>();
        for (int id = 0; id < TITLES.length; id++) {
            movies.add(new Movie(id, TITLES[id], cardImageUrl));
        }
        return movies;
    }

    public static List<Subscription> createUniversalSubscriptions(Context context) {
        String name = context.getString(R.string.app_name);
        List<Subscription> subscriptions = new ArrayList<>();
        subscriptions.add(new Subscription(name, AppLinkHelper.buildBrowseUri(name).toString()));
        return subscriptions;
    }
}
