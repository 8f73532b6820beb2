/*
 * Robolectric tests of the channel feature. They check which device brand and country schedule the
 * sync, how IniFile parses a file, what one sync job inserts and records, and what AppLinkActivity
 * starts for each kind of link. device() sets the brand and the country setting and clears pending
 * jobs. syncScheduled then checks the scheduler state that the step under test leaves behind.
 */
package com.selrevik.aipont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;
import android.provider.Settings;

import com.selrevik.aipont.activity.ChannelMainActivity;
import com.selrevik.aipont.channel.AppLinkActivity;
import com.selrevik.aipont.channel.IniFile;
import com.selrevik.aipont.channel.SyncChannelJobService;
import com.selrevik.aipont.channel.model.MockDatabase;
import com.selrevik.aipont.channel.util.AppLinkHelper;
import com.selrevik.aipont.channel.util.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private JobScheduler jobScheduler;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        app = RuntimeEnvironment.getApplication();
        jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private void device(String brand, String country) {
        ShadowBuild.setBrand(brand);
        // The country is stored as the global setting "chcountry"; the null rows store null.
        Settings.Global.putString(app.getContentResolver(), "chcountry", country);
        // Clearing jobs left by earlier cases means syncScheduled sees only what the following
        // step schedules.
        jobScheduler.cancelAll();
    }

    private boolean syncScheduled() {
        // True only when exactly one job is pending and it targets SyncChannelJobService, whatever
        // its id.
        return jobScheduler.getAllPendingJobs().size() == 1 && jobScheduler.getAllPendingJobs().get(0).getService()
                .equals(new ComponentName(app, SyncChannelJobService.class));
    }

    @Test
    public void initializeProgramsSchedulesTheSyncByBrandAndCountry() {
        // Each row gives a brand, a country and the expected result. In these rows, a named brand
        // schedules with EGY but not with RUS or no country, while a Generic device expects the
        // opposite and schedules only with RUS.
        String[][] cases = {{"Infinix", "EGY", "true"}, {"itel", "RUS", "false"}, {"Syinix", null, "false"},
                {"Generic", "RUS", "true"}, {"Generic", "EGY", "false"}, {"Generic", null, "false"}};
        for (String[] c : cases) {
            device(c[0], c[1]);
            // Sends the platform's request to set up channels and programs, aimed at this package
            // only.
            app.sendBroadcast(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS).setPackage(app.getPackageName()));
            Device.idle();
            // The message names the row that failed.
            assertEquals(c[0] + " " + c[1], Boolean.parseBoolean(c[2]), syncScheduled());
        }
    }

    @Test
    public void homeScreenSchedulesTheSyncByBrandAndCountry() {
        device("Syinix", "EGY");
        Device.startHome();
        assertTrue(syncScheduled());

        // The same brand with RUS leaves nothing scheduled, since device() cleared the earlier
        // job.
        device("Syinix", "RUS");
        Device.startHome();
        assertFalse(syncScheduled());
    }

    @Test
    public void customizationFlagReadsFalseWithoutTheFile() {
        assertFalse(File.fileIsExists("/vendor/tvconfig/apollo/CustomizationFunc.ini"));
        // With no file on the device, the flag reads false rather than throwing.
        assertFalse(File.getCustomizationFuncDataAndroidP("CHANNELMODE", "ShahidEnable"));
    }

    @Test
    public void iniFileReadsSectionsValuesAndComments() throws Exception {
        java.io.File ini = folder.newFile("CustomizationFunc.ini");
        // The text covers the parser's cases: a comment line, a key before any section, a quoted
        // value followed by a ';' comment, a blank line, leading spaces, a '#' comment and an
        // empty value.
        Files.write(ini.toPath(), ("; customization\n"
                + "orphan = 1\n"
                + "[Misc]\n"
                + "m_pCustomizationFunc_File = \"/vendor/a.ini\"; the path\n"
                + "\n"
                + "[CHANNELMODE]\n"
                + "  ShahidEnable =1   # on\n"
                + "Empty =\n").getBytes(StandardCharsets.UTF_8));

        Map<String, IniFile.Section> sections = new IniFile(ini).getSections();

        // Sections keep file order, and the key before the first section is dropped.
        assertEquals("[Misc, CHANNELMODE]", sections.keySet().toString());
        // Quotes are kept as written; only the text from ';' on is removed.
        assertEquals("{m_pCustomizationFunc_File=\"/vendor/a.ini\"}", sections.get("Misc").getValues().toString());
        // A line with a non-empty key before '=' still counts, so Empty maps to an empty value.
        assertEquals("{ShahidEnable=1, Empty=}", sections.get("CHANNELMODE").getValues().toString());
        // A missing file fails in FileReader, and the caught IOException leaves no sections.
        assertTrue(new IniFile(new java.io.File(folder.getRoot(), "missing.ini")).getSections().isEmpty());
    }

    private List<ContentValues> inserted(Uri uri) {
        List<ContentValues> values = new ArrayList<>();
        // The shadow records every insert made through the resolver; only those for uri are kept.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            if (insert.getUri().equals(uri)) {
                values.add(insert.getContentValues());
            }
        }
        return values;
    }

    @Test
    public void syncPublishesAChannelWithAProgramPerMovieOnce() {
        device("Generic", "RUS");
        app.sendBroadcast(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS).setPackage(app.getPackageName()));
        Device.idle();
        assertTrue(syncScheduled());
        // The service is built directly, so onStartJob runs without the scheduler having started
        // it.
        ServiceController<SyncChannelJobService> job = Robolectric.buildService(SyncChannelJobService.class).create();

        // The null parameters are only handed on to jobFinished, which the shadow records.
        assertTrue(job.get().onStartJob(null));
        Device.idle();

        // This is set once onPostExecute has called jobFinished.
        assertTrue(shadowOf(job.get()).getIsJobFinished());
        List<ContentValues> channels = inserted(TvContract.Channels.CONTENT_URI);
        assertEquals(1, channels.size());
        assertEquals(TvContract.Channels.TYPE_PREVIEW, channels.get(0).getAsString(TvContract.Channels.COLUMN_TYPE));
        AppLinkHelper.BrowseAction browse = (AppLinkHelper.BrowseAction) AppLinkHelper.extractAction(
                Uri.parse(channels.get(0).getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI)));
        // The channel is named after the app name string, which is "aipont" here.
        assertEquals("aipont", browse.getSubscriptionName());
        List<ContentValues> programs = inserted(TvContract.PreviewPrograms.CONTENT_URI);
        // One program per title in MockMovieService, eleven in all.
        assertEquals(11, programs.size());
        for (int id = 0; id < programs.size(); id++) {
            ContentValues program = programs.get(id);
            AppLinkHelper.PlaybackAction playback = (AppLinkHelper.PlaybackAction) AppLinkHelper.extractAction(
                    Uri.parse(program.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI)));
            assertEquals("playback", playback.getAction());
            assertEquals((long) program.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID), playback.getChannelId());
            // Programs are inserted in title order, so the index equals the movie id.
            assertEquals(id, playback.getMovieId());
            // Built links carry no position segment.
            assertEquals(-1L, playback.getPosition());
        }
        long channelId = programs.get(0).getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID);
        // Movie 3 is the fourth title; this reads the list saved under the channel's id.
        assertEquals("Kinopoisk", MockDatabase.findMovieById(app, channelId, 3).getTitle());
        // A fourth segment on a playback link is read as the position.
        assertEquals(3L, ((AppLinkHelper.PlaybackAction) AppLinkHelper.extractAction(
                Uri.parse("aipont://com.selrevik.aipont/playback/7/1/3"))).getPosition());

        // The second run finds the saved channel id and inserts nothing. The recorded inserts
        // accumulate, so the counts stay at 1 and 11.
        job.get().onStartJob(null);
        Device.idle();
        assertEquals(1, inserted(TvContract.Channels.CONTENT_URI).size());
        assertEquals(11, inserted(TvContract.PreviewPrograms.CONTENT_URI).size());
    }

    private AppLinkActivity open(String link) {
        // setup takes the activity through create, start and resume with the view intent.
        return Robolectric.buildActivity(AppLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void playbackOpensThePartnerAppOrItsStorePageOnARussianDevice() {
        device("Generic", "RUS");
        Device.installApp("ru.ivi.client", "ru.ivi.client.activity.MainActivity", "ivi", Device.LEANBACK_LAUNCHER, false);

        // Channel 5 is arbitrary; the movie id alone picks the partner app, and the app for movie
        // 1 is installed.
        AppLinkActivity activity = open(AppLinkHelper.buildPlaybackUri(5, 1).toString());
        assertEquals(new ComponentName("ru.ivi.client", "ru.ivi.client.activity.MainActivity"),
                shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());

        // The app for movie 3 is not installed, so the store page for its package opens in the
        // expected store app.
        Intent store = shadowOf(open(AppLinkHelper.buildPlaybackUri(5, 3).toString())).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=ru.kinopoisk.tv"), store.getData());
        assertEquals("com.android.vending", store.getPackage());

        // An id past the last title starts nothing but still finishes.
        activity = open(AppLinkHelper.buildPlaybackUri(5, 99).toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browseOpensTheHomeScreenAndALinkWithoutAPathOnlyFinishes() {
        // A browse link opens ChannelMainActivity and finishes this activity.
        AppLinkActivity activity = open(AppLinkHelper.buildBrowseUri("aipont").toString());
        assertEquals(new ComponentName(app, ChannelMainActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());

        // A link with no path starts nothing and only finishes.
        activity = open("aipont://com.selrevik.aipont");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
