/*
 * Keeps two kinds of entries in one private SharedPreferences file. Under "channel." plus the
 * subscription name it stores the channel id. Under "movies." plus the channel id it stores a JSON
 * array with the id, title and card image of each movie. TvUtil.syncChannels checks findChannelId
 * before publishing and calls saveChannel afterwards; findMovieById reads one movie back.
 */
package com.selrevik.aipont.channel.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Remembers the channels that the sync made and the movies it published on each.
 */
public class MockDatabase {
    private static final String PREFS_NAME = "channels";
    private static final String KEY_CHANNEL = "channel.";
    private static final String KEY_MOVIES = "movies.";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * -1 when no channel was made for this subscription.
     */
    public static long findChannelId(Context context, String subscriptionName) {
        return getPreferences(context).getLong(KEY_CHANNEL + subscriptionName, -1L);
    }

    public static void saveChannel(Context context, String subscriptionName, long channelId, List<Movie> movies) {
        JSONArray array = new JSONArray();
        try {
            for (Movie movie : movies) {
                array.put(new JSONObject()
                        .put("id", movie.getId())
                        .put("title", movie.getTitle())
                        .put("cardImageUrl", movie.getCardImageUrl()));
            }
        } catch (JSONException e) {
            // A JSON failure becomes an unchecked exception before anything is written, so no
            // entry is saved.
            throw new IllegalStateException(e);
        }
        // Both keys go through one editor, so apply makes them visible together and writes them to
        // disk later.
        getPreferences(context).edit()
                .putLong(KEY_CHANNEL + subscriptionName, channelId)
                .putString(KEY_MOVIES + channelId, array.toString())
                .apply();
    }

    /**
     * Null when the channel has no movie with this id.
     */
    public static Movie findMovieById(Context context, long channelId, long movieId) {
        // A channel with no saved list reads as "[]", so the loop runs zero times and null is
        // returned.
        String json = getPreferences(context).getString(KEY_MOVIES + channelId, "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // The first match wins. With the list saved in id order 0 to 10, movieId 3 matches
                // the fourth object.
                if (object.getLong("id") == movieId) {
                    return new Movie(movieId, object.getString("title"), object.getString("cardImageUrl"));
                }
            }
        } catch (JSONException e) {
            // A broken entry stops the scan at that point and gives null, even if a later entry
            // matches.
            e.printStackTrace();
        }
        return null;
    }
}
