/*
 * Handles an incoming deep-link URI by turning it into an action, then either opens the channel
 * main screen or launches a partner streaming app. onCreate rejects URIs with no path segments and
 * dispatches on the action name returned by AppLinkHelper.extractAction. play finds the movie,
 * reads a Shahid flag from whichever customization source the device has, and reads the channel
 * country from global settings. Brand, flag, country and movie id together pick one app package.
 * That app is started if it is installed; otherwise its store page is opened.
 */
package com.selrevik.aipont.channel;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.selrevik.aipont.activity.ChannelMainActivity;
import com.selrevik.aipont.channel.model.MockDatabase;
import com.selrevik.aipont.channel.model.MockMovieService;
import com.selrevik.aipont.channel.model.Movie;
import com.selrevik.aipont.channel.util.AppLinkHelper;
import com.selrevik.aipont.channel.util.File;
import com.selrevik.aipont.channel.util.startapp;

import java.util.List;

public class AppLinkActivity extends Activity {
    private static final String TAG = "AppLinkActivity";
    /**
     * Set in play from the customization data. On devices that are not one of the three listed
     * brands, it sends every program to the Shahid app whatever the country is.
     */
    private boolean mIsShahidShow = false;
    private String mIsShahidShowR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        Uri data = intent.getData();
        Log.v(TAG, data.toString());
        // A URI with no path segments carries no action, so the activity closes without doing
        // anything.
        if (data.getPathSegments().isEmpty()) {
            Log.e(TAG, "Invalid uri " + data);
            finish();
            return;
        }
        // The action name decides the casts below, so extractAction must return a PlaybackAction
        // for "playback" and a BrowseAction for "browse".
        final AppLinkHelper.AppLinkAction action = AppLinkHelper.extractAction(data);
        switch (action.getAction()) {
            case "playback": {
                play((AppLinkHelper.PlaybackAction) action);
                break;
            }
            case "browse": {
                browse((AppLinkHelper.BrowseAction) action);
                break;
            }
            default: {
                // Any other action name ends onCreate with an exception rather than a quiet
                // finish.
                throw new IllegalArgumentException("Invalid Action " + action);
            }
        }
    }

    /**
     * ChannelMainActivity opens only when createUniversalSubscriptions returns non-null; the activity
     * finishes either way.
     */
    private void browse(AppLinkHelper.BrowseAction action) {
        if (MockMovieService.createUniversalSubscriptions(AppLinkActivity.this) == null) {
            Log.e(TAG, "Invalid subscription " + action.getSubscriptionName());
        } else {
            final Intent mainActivityIntent = new Intent(this, ChannelMainActivity.class);
            startActivity(mainActivityIntent);
        }
        finish();
    }

    private void play(AppLinkHelper.PlaybackAction action) {
        // A position of -1 marks a fresh start, and any other value is a resume point. The
        // difference only changes the log message here.
        if (action.getPosition() == -1L) {
            Log.d(TAG, "Playing program " + action.getMovieId() + " from channel " + action.getChannelId());
        } else {
            Log.d(TAG, "Continuing program " + action.getMovieId() + " from channel " +
                    action.getChannelId() + " at time " + action.getPosition());
        }

        // The database lookup runs even when the service list below supplies the movie, and its
        // result is used only when no id in that list matches.
        Movie storedMovie = MockDatabase.findMovieById(this, action.getChannelId(), action.getMovieId());
        Log.i(TAG, "storedMovie" + storedMovie);
        List<Movie> movies = MockMovieService.getList(this);
        // A match in the service list takes precedence over the database lookup
        Movie movie = storedMovie;
        // Ids are compared with == and the first match wins; movie stays null only when both
        // lookups fail.
        for (int index = 0; index < movies.size(); index++) {
            if (action.getMovieId() == movies.get(index).getId()) {
                movie = movies.get(index);
                break;
            }
        }
        Log.i(TAG, "movie" + movie);
        if (movie == null) {
            Log.e(TAG, "Invalid program " + action.getMovieId());
        } else {
            // The presence of this file picks which customization reader supplies the ShahidEnable
            // flag. Both readers are asked for the same CHANNELMODE key.
            if (File.fileIsExists("/vendor/project_id/project_id.ini")) {
                mIsShahidShow = File.getCustomizationFuncDataAndroidR("CHANNELMODE", "ShahidEnable");
            } else {
                mIsShahidShow = File.getCustomizationFuncDataAndroidP("CHANNELMODE", "ShahidEnable");
            }
            // Null when the setting is absent. Each equalsIgnoreCase is called on the literal, so
            // a null country just fails to match EGY or RUS.
            String channelCountry = Settings.Global.getString(AppLinkActivity.this.getContentResolver(), "chcountry");
            // For these three brands only the country matters. EGY goes to Shahid, and any other
            // country launches nothing, whatever the Shahid flag says.
            if ("Syinix".equalsIgnoreCase(Build.BRAND) || "Infinix".equalsIgnoreCase(Build.BRAND) ||
                    "itel".equalsIgnoreCase(Build.BRAND)) {
                if ("EGY".equalsIgnoreCase(channelCountry)) {
                    // An installed app is launched by its explicit component. Otherwise its store
                    // page is opened through the Play Store package.
                    if (startapp.isAppInstalled(this, "net.mbc.shahidTV")) {
                        openApp(AppLinkActivity.this, "net.mbc.shahidTV", "net.mbc.shahidTV.MainActivity");
                    } else {
                        startapp.goAppShop(this, "net.mbc.shahidTV", "com.android.vending");
                    }
                }
            } else {
                // On other brands an enabled Shahid flag is checked first, so a RUS device with
                // the flag set also goes to Shahid.
                if (mIsShahidShow) {
                    if (startapp.isAppInstalled(this, "net.mbc.shahidTV")) {
                        openApp(AppLinkActivity.this, "net.mbc.shahidTV", "net.mbc.shahidTV.MainActivity");
                    } else {
                        startapp.goAppShop(this, "net.mbc.shahidTV", "com.android.vending");
                    }
                } else if ("RUS".equalsIgnoreCase(channelCountry)) {
                    // In the RUS branch, each movie id from 0 to 10 picks one partner app. An id
                    // outside that range launches nothing, and the activity simply finishes.
                    if (movie.getId() == 0) {
                        if (startapp.isAppInstalled(this, "ru.rt.video.app.tv")) {
                            openApp(AppLinkActivity.this, "ru.rt.video.app.tv", "com.rostelecom.zabava.ui.splash.SplashActivity");
                        } else {
                            startapp.goAppShop(this, "ru.rt.video.app.tv", "com.android.vending");
                        }
                    } else if (movie.getId() == 1) {
                        if (startapp.isAppInstalled(this, "ru.ivi.client")) {
                            openApp(AppLinkActivity.this, "ru.ivi.client", "ru.ivi.client.activity.MainActivity");
                        } else {
                            startapp.goAppShop(this, "ru.ivi.client", "com.android.vending");
                        }
                    } else if (movie.getId() == 2) {
                        if (startapp.isAppInstalled(this, "ru.tv1.android.tv")) {
                            openApp(AppLinkActivity.this, "ru.tv1.android.tv", "ru.kino1tv.android.tv.ui.activity.InitActivity");
                        } else {
                            startapp.goAppShop(this, "ru.tv1.android.tv", "com.android.vending");
                        }
                    } else if (movie.getId() == 3) {
                        if (startapp.isAppInstalled(this, "ru.kinopoisk.tv")) {
                            openApp(AppLinkActivity.this, "ru.kinopoisk.tv", "ru.kinopoisk.tv.presentation.splash.SplashActivity");
                        } else {
                            startapp.goAppShop(this, "ru.kinopoisk.tv", "com.android.vending");
                        }
                    } else if (movie.getId() == 4) {
                        if (startapp.isAppInstalled(this, "ru.more.play")) {
                            openApp(AppLinkActivity.this, "ru.more.play", "ru.okko.tv.app.presentation.RootActivity");
                        } else {
                            startapp.goAppShop(this, "ru.more.play", "com.android.vending");
                        }
                    } else if (movie.getId() == 5) {
                        if (startapp.isAppInstalled(this, "com.ctcmediagroup.videomore")) {
                            openApp(AppLinkActivity.this, "com.ctcmediagroup.videomore", "ru.ctcmedia.moretv.androidtv.navigation.MainActivity");
                        } else {
                            startapp.goAppShop(this, "com.ctcmediagroup.videomore", "com.android.vending");
                        }
                    } else if (movie.getId() == 6) {
                        if (startapp.isAppInstalled(this, "gpm.tnt_premier")) {
                            openApp(AppLinkActivity.this, "gpm.tnt_premier", "gpm.tnt_premier.featuresplash.ui.SplashActivity");
                        } else {
                            startapp.goAppShop(this, "gpm.tnt_premier", "com.android.vending");
                        }
                    } else if (movie.getId() == 7) {
                        if (startapp.isAppInstalled(this, "com.vgtrk.smotrim")) {
                            openApp(AppLinkActivity.this, "com.vgtrk.smotrim", "com.vgtrk.smotrim.SplashTVActivity");
                        } else {
                            startapp.goAppShop(this, "com.vgtrk.smotrim", "com.android.vending");
                        }
                    } else if (movie.getId() == 8) {
                        if (startapp.isAppInstalled(this, "ru.ntv.client.tv")) {
                            openApp(AppLinkActivity.this, "ru.ntv.client.tv", "ru.ntv.client.tv.ui.modules.main.MainActivity");
                        } else {
                            startapp.goAppShop(this, "ru.ntv.client.tv", "com.android.vending");
                        }
                    } else if (movie.getId() == 9) {
                        if (startapp.isAppInstalled(this, "ru.start.androidmobile")) {
                            openApp(AppLinkActivity.this, "ru.start.androidmobile", "ru.start.androidmobile.ui.activities.SplashActivity");
                        } else {
                            startapp.goAppShop(this, "ru.start.androidmobile", "com.android.vending");
                        }
                    } else if (movie.getId() == 10) {
                        if (startapp.isAppInstalled(this, "ru.ok.androidtv")) {
                            openApp(AppLinkActivity.this, "ru.ok.androidtv", "ru.ok.androidtv.activities.MainActivity");
                        } else {
                            startapp.goAppShop(this, "ru.ok.androidtv", "com.android.vending");
                        }
                    }
                }
            }
        }
        // Reached on every path through play. The activity closes after handing off to another app
        // or the store, and also when no movie was found.
        finish();
    }

    public void openApp(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        // RESULT_OK is passed as the request code. Because it is negative, no result is delivered
        // back, so this acts like a plain start of the named activity.
        startActivityForResult(intent, Activity.RESULT_OK);
    }
}
