/*
 * Robolectric tests of smaller rules behind the home screen, each starting from Device.reset. They
 * cover which installed activities PackageUtil lists and in what order, how d-pad keys move an
 * item while the grid is sorting, how ScrollBarAdapter turns an app count into page dots, and that
 * app loading which finishes after its ModelMain has been garbage-collected causes no failure. The
 * sorting test reads the grid with HomeScreenTest's grid and names helpers.
 */
package com.selrevik.aipont;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;

import com.selrevik.aipont.activity.ChannelMainActivity;
import com.selrevik.aipont.adapter.AppsAdapter;
import com.selrevik.aipont.adapter.ScrollBarAdapter;
import com.selrevik.aipont.modle.ModelMain;
import com.selrevik.aipont.utils.PackageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules that the home screen's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @Test
    public void installedAppsTakeLeanbackEntriesFirstLessTheIgnoredAndTheLauncherSortedByLabel() {
        // com.z has both a leanback and a launcher activity; only the leanback one is expected.
        Device.installApp("com.z", "com.z.TvActivity", "Zulu", Device.LEANBACK_LAUNCHER, false);
        Device.addActivity("com.z", "com.z.PhoneActivity", Intent.CATEGORY_LAUNCHER);
        Device.installApp("com.m", "Mike", Intent.CATEGORY_LAUNCHER, false);
        // A system leanback app whose package is expected to be left out.
        Device.installApp("com.android.traceur", "Traces", Device.LEANBACK_LAUNCHER, true);

        List<String> apps = new ArrayList<>();
        for (ResolveInfo info : new PackageUtil(RuntimeEnvironment.getApplication()).getInstalledApps()) {
            apps.add(info.activityInfo.name);
        }

        // Sorted by label, so Mike (com.m) comes before Zulu (com.z.TvActivity).
        assertEquals(Arrays.asList("com.m.MainActivity", "com.z.TvActivity"), apps);
    }

    @Test
    public void movingStopsAtTheGridsEdges() throws Exception {
        for (char c = 'a'; c <= 'f'; c++) {
            Device.installApp("com." + c, "App " + c, Device.LEANBACK_LAUNCHER, false);
        }
        ChannelMainActivity activity = Device.startHome().get();
        AppsAdapter adapter = (AppsAdapter) HomeScreenTest.grid(activity).getAdapter();
        // Puts the adapter into moving mode with App a at position 0 as the item being moved.
        adapter.setSortingPosition(0);
        adapter.setIsSorting(true);
        Device.idle();

        int[] keys = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP};
        List<Integer> positions = new ArrayList<>();
        for (int keyCode : keys) {
            // The moved item's view is looked up again for each key because its position changes.
            View item = HomeScreenTest.grid(activity).getLayoutManager().findViewByPosition(adapter.getSortedPosition());
            item.requestFocus();
            item.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            Device.idle();
            positions.add(adapter.getSortedPosition());
            // Keys closer than half a second apart are dropped while moving.
            Thread.sleep(510);
        }

        // With four to a row, positions 0 to 3 form the first row and 4 to 5 the second. LEFT and
        // UP at 0 stay at 0, DOWN goes to 4, a second DOWN stays at 4 with no row below, RIGHT
        // goes to 5, RIGHT again stays at the last item, and UP lands on 1. That leaves App a
        // second and App b first.
        assertEquals(Arrays.asList(0, 0, 4, 4, 5, 5, 1), positions);
        assertEquals(Arrays.asList("App b", "App a", "App c", "App d", "App e", "App f"), HomeScreenTest.names(activity));
    }

    @Test
    public void pageDotsAreRowsOfFourRoundedUp() {
        ScrollBarAdapter adapter = new ScrollBarAdapter(RuntimeEnvironment.getApplication());
        int[] counts = new int[3];
        int[] sizes = {0, 8, 9};
        for (int i = 0; i < sizes.length; i++) {
            // 0 gives 0, 8 gives 2 and 9 gives 3: the count divided by four, rounded up.
            adapter.setSize(sizes[i]);
            counts[i] = adapter.getCount();
        }
        assertEquals("[0, 2, 3]", Arrays.toString(counts));
    }

    @Test
    public void appsLoadedAfterTheModelIsCollectedAreDropped() {
        List<Runnable> tasks = new ArrayList<>();
        // Queues AsyncTask work instead of running it, so the load can run after the model is
        // gone.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ModelMain model = new ModelMain(null);
        model.getApps();
        WeakReference<ModelMain> collected = new WeakReference<>(model);
        model = null;
        // Loops until the collector has freed the model; nothing else may hold a strong reference
        // to it.
        while (collected.get() != null) {
            System.gc();
        }

        // Runs the queued load, and idle delivers its result. The test passes as long as neither
        // step throws.
        tasks.get(0).run();
        Device.idle();
    }
}
