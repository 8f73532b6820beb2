package com.selrevik.aipont;

import android.content.Intent;

import com.selrevik.aipont.activity.ChannelMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the home screen on a device holding a few launchable apps and prints what it shows: the
 * names in grid order, four to a row, and the page dots (* is the current page). Not part of the
 * test run; see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStart {

    @Test
    public void start() throws Exception {
        Device.reset();
        String[][] apps = {
                {"com.google.android.youtube.tv", "com.google.android.apps.youtube.tv.activity.ShellActivity", "YouTube"},
                {"com.changhong.chiq.browser", "com.changhong.chiq.browser.ChromeTabbedActivity", "Browser"},
                {"com.mediatek.wwtv.tvcenter", "com.mediatek.wwtv.tvcenter.nav.TurnkeyUiMainActivity", "Live TV"},
                {"com.example.weather", "com.example.weather.MainActivity", "Weather"},
                {"com.google.android.music", "com.google.android.music.tv.HomeActivity", "Music"},
                {"com.example.clock", "com.example.clock.MainActivity", "Clock"},
        };
        for (String[] app : apps) {
            Device.installApp(app[0], app[1], app[2], Device.LEANBACK_LAUNCHER, false);
        }
        Device.installApp("com.example.notes", "com.example.notes.MainActivity", "Notes", Intent.CATEGORY_LAUNCHER, false);

        ChannelMainActivity activity = Device.startHome().get();

        List<String> names = HomeScreenTest.names(activity);
        StringBuilder screen = new StringBuilder("Home screen:\n");
        for (int i = 0; i < names.size(); i++) {
            screen.append(String.format("%-14s", names.get(i))).append(i % 4 == 3 || i == names.size() - 1 ? "\n" : "");
        }
        screen.append("Page dots: ").append(HomeScreenTest.dots(activity));
        System.out.println(screen);
    }
}
