/*
 * Robolectric tests of what ChannelMainActivity's app grid shows and how it reacts to clicks, long
 * clicks, keys and broadcasts. Each test installs apps through Device and may store a saved order
 * or a recommendation list in Device.shared() before starting the home screen. It reads the result
 * back through helpers: grid finds the RecyclerView, names reads item titles by adapter position,
 * dots reads the page-indicator list, and menu opens an item's popup by long click. Started
 * activities are taken one at a time from the shadow application's queue, so a null means nothing
 * more was started. HomeRulesTest reuses grid and names.
 */
package com.selrevik.aipont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrevik.aipont.activity.ChannelMainActivity;
import com.selrevik.aipont.adapter.PopupMenuAdapter;
import com.selrevik.aipont.data.AppData;
import com.selrevik.aipont.data.FirebaseAppData;
import com.selrevik.aipont.data.PopupMenuData;
import com.selrevik.aipont.data.SortAppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Package-private and static so other test classes can read the same grid.
     */
    static RecyclerView grid(ChannelMainActivity activity) {
        return activity.findViewById(R.id.rv_activity_main_apps);
    }

    /**
     * The names that the grid shows, in grid order.
     */
    static List<String> names(ChannelMainActivity activity) {
        RecyclerView grid = grid(activity);
        // Keyed by adapter position, so the names come out in grid order whatever the order of the
        // child views. Only children that are laid out are counted.
        TreeMap<Integer, String> names = new TreeMap<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            names.put(grid.getChildAdapterPosition(item),
                    ((TextView) item.findViewById(R.id.tv_item_activity_main_recycler_apps)).getText().toString());
        }
        return new ArrayList<>(names.values());
    }

    static String dots(ChannelMainActivity activity) {
        // One character per dot: '*' for an enabled child and 'o' otherwise. For example, "o*o"
        // marks the second of three pages.
        ListView bar = activity.findViewById(R.id.lv_include_scroller_bar);
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            dots.append(bar.getChildAt(i).isEnabled() ? '*' : 'o');
        }
        return dots.toString();
    }

    @Test
    public void gridShowsLaunchableAppsInSavedOrderWithPageDots() {
        Device.installApp("com.e", "Echo", Device.LEANBACK_LAUNCHER, false);
        Device.installApp("com.a", "Alpha", Intent.CATEGORY_LAUNCHER, false);
        Device.installApp("com.c", "Charlie", Device.LEANBACK_LAUNCHER, false);
        Device.installApp("com.b", "Bravo", Intent.CATEGORY_LAUNCHER, false);
        Device.installApp("com.d", "Delta", Intent.CATEGORY_LAUNCHER, false);
        Device.installApp("com.android.documentsui", "Files", Intent.CATEGORY_LAUNCHER, true);
        // The saved order names com.e, then com.c.
        Device.shared().setSortAppDataList("key.app.data.list", Arrays.asList(
                new SortAppData("com.e", "com.e.MainActivity"), new SortAppData("com.c", "com.c.MainActivity")));

        ChannelMainActivity activity = Device.startHome().get();

        // Saved apps come first, and the rest follow by label. The documentsui package is left
        // out, while system app com.s does appear in other tests, so it is the package and not the
        // system flag that drops it.
        assertEquals(Arrays.asList("Echo", "Charlie", "Alpha", "Bravo", "Delta"), names(activity));
        // Five apps at four to a row make two dots, with the first page current.
        assertEquals("*o", dots(activity));
    }

    /**
     * Grid order is by label: Alpha 0, Bravo 1, Delta 2, System 3. With recommend(), Rec One
     * follows at 4 and Rec Two at 5.
     */
    private void installFourApps() {
        Device.installApp("com.a", "Alpha", Device.LEANBACK_LAUNCHER, false);
        Device.installApp("com.b", "Bravo", Device.LEANBACK_LAUNCHER, false);
        Device.installApp("com.s", "System", Device.LEANBACK_LAUNCHER, true);
        Device.installApp("com.d", "Delta", Intent.CATEGORY_LAUNCHER, false);
    }

    /**
     * Recommendations stored an hour ago: one already installed, two not.
     */
    private void recommend() {
        // An hour-old time counts as fresh; the day-old test sets 25 hours instead.
        Device.shared().setFirebaseTime(System.currentTimeMillis() - 60 * 60 * 1000);
        Device.shared().setFirebaseAppDataList(new ArrayList<>(Arrays.asList(
                new FirebaseAppData("com.a", "Alpha again", null, null, null),
                new FirebaseAppData("com.r1", "Rec One", null, null, null),
                new FirebaseAppData("com.r2", "Rec Two", null, null, null))));
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns from the queue.
        return shadowOf(app).getNextStartedActivity();
    }

    private View menu(ChannelMainActivity activity, int position) {
        // The popup is the latest one the shadow application recorded, and it must be showing.
        grid(activity).getChildAt(position).performLongClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static void press(View view, int keyCode) {
        // A full press: key down, then key up.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void firstStartPutsTheDefaultOrderFirst() {
        Device.installApp("com.a", "Alpha", Device.LEANBACK_LAUNCHER, false);
        Device.installApp("com.google.android.music", "com.google.android.music.tv.HomeActivity", "Music", Device.LEANBACK_LAUNCHER, false);
        Device.installApp("com.changhong.chiq.browser", "com.changhong.chiq.browser.ChromeTabbedActivity", "Browser", Device.LEANBACK_LAUNCHER, false);

        // On a first start with no saved order, these two packages are placed ahead of Alpha.
        assertEquals(Arrays.asList("Browser", "Music", "Alpha"), names(Device.startHome().get()));
    }

    @Test
    public void recommendationsFollowTheInstalledAppsLessThoseInstalled() {
        installFourApps();
        recommend();

        // com.a is already installed, so its recommendation is dropped and the other two follow
        // the installed apps.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Delta", "System", "Rec One", "Rec Two"), names(Device.startHome().get()));
    }

    @Test
    public void recommendationsArrivingAfterTheGridIsShownAreAdded() {
        installFourApps();
        ChannelMainActivity activity = Device.startHome().get();
        List<String> inserted = new ArrayList<>();
        // Records each insert as "start+count".
        grid(activity).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });

        activity.onShowRecommend(new ArrayList<>(Arrays.asList(
                new AppData("com.r1", "Rec One", null, (String) null, null), new AppData("com.r2", "Rec Two", null, (String) null, null))));
        Device.idle();

        // "4+2" means two items inserted right after the four apps, with no full reload.
        assertEquals(Arrays.asList("4+2"), inserted);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Delta", "System", "Rec One", "Rec Two"), names(activity));
    }

    @Test
    public void recommendationsStampedADayAgoAreNotShown() {
        installFourApps();
        recommend();
        Device.shared().setFirebaseTime(System.currentTimeMillis() - 25 * 60 * 60 * 1000);

        assertEquals(Arrays.asList("Alpha", "Bravo", "Delta", "System"), names(Device.startHome().get()));
        // After a day-old list is dropped, the stored time is reset to within the last minute.
        assertTrue(System.currentTimeMillis() - Device.shared().getFirebaseTime() < 60 * 1000);
    }

    @Test
    public void clickStartsTheAppsOwnComponent() {
        installFourApps();
        ChannelMainActivity activity = Device.startHome().get();

        // Child 1 is Bravo; its explicit component is started.
        grid(activity).getChildAt(1).performClick();

        Intent intent = nextStarted();
        assertEquals(new ComponentName("com.b", "com.b.MainActivity"), intent.getComponent());
    }

    @Test
    public void installFromTheMenuAsksForPermissionsThenOpensTheStorePageOfThatItem() {
        installFourApps();
        recommend();
        ChannelMainActivity activity = Device.startHome().get();
        grid(activity).getChildAt(0).performClick();
        assertEquals("com.a", nextStarted().getComponent().getPackageName());

        // Position 5 is Rec Two, which is not installed, so the first row reads Install.
        View menu = menu(activity, 5);
        assertEquals("Install", ((TextView) menu.findViewById(R.id.tv_view_popup_window_menu_2_open)).getText().toString());
        menu.findViewById(R.id.tr_view_popup_window_menu_2_open).performClick();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The permission request shows up as a started activity, and nothing else follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        assertNull(nextStarted());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is fed back as the permission result.
        activity.onRequestPermissionsResult(16, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent unknownSources = nextStarted();
        // With the permission granted but package installs not allowed, the app's own
        // unknown-sources settings page opens.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, unknownSources.getAction());
        assertEquals(Uri.parse("package:com.selrevik.aipont"), unknownSources.getData());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.onRequestPermissionsResult(16, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once both checks pass, the store page opens for the item whose menu was used, com.r2.
        assertEquals(Uri.parse("market://details?id=com.r2"), nextStarted().getData());

        grid(activity).getChildAt(4).performClick();
        // A plain click on Rec One opens its store page.
        assertEquals(Uri.parse("market://details?id=com.r1"), nextStarted().getData());
    }

    @Test
    public void menuShowsBesideTheItemWithRowsByInstalledAndSystemState() {
        installFourApps();
        recommend();
        ChannelMainActivity activity = Device.startHome().get();

        View menu = menu(activity, 0);
        int arrows = 0;
        for (int id : new int[]{R.id.iv_view_popup_window_menu_top_left, R.id.iv_view_popup_window_menu_top_right,
                R.id.iv_view_popup_window_menu_bottom_left, R.id.iv_view_popup_window_menu_bottom_right}) {
            arrows += menu.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        // Exactly one of the four corner arrows points at the item.
        assertEquals(1, arrows);
        // This view is visible while the menu is open and is gone after dismiss.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mv_activity_main).getVisibility());
        assertEquals("Open", ((TextView) menu.findViewById(R.id.tv_view_popup_window_menu_2_open)).getText().toString());
        // Installed non-system Alpha allows all three rows, system app System (position 3) drops
        // uninstall, and Rec One (position 4) allows none.
        assertEquals("move info uninstall", enabledRows(menu));

        shadowOf(app).getLatestPopupWindow().dismiss();
        assertEquals(View.GONE, activity.findViewById(R.id.mv_activity_main).getVisibility());
        assertEquals("move info", enabledRows(menu(activity, 3)));
        shadowOf(app).getLatestPopupWindow().dismiss();
        assertEquals("", enabledRows(menu(activity, 4)));
    }

    private static String enabledRows(View menu) {
        StringBuilder rows = new StringBuilder();
        String[] names = {"move", "info", "uninstall"};
        int[] ids = {R.id.tr_view_popup_window_menu_2_move, R.id.tr_view_popup_window_menu_2_info, R.id.tr_view_popup_window_menu_2_uninstall};
        for (int i = 0; i < ids.length; i++) {
            if (menu.findViewById(ids[i]).isEnabled()) {
                rows.append(rows.length() == 0 ? "" : " ").append(names[i]);
            }
        }
        return rows.toString();
    }

    @Test
    public void withTouchExplorationAClickOpensTheMenuWithoutMove() {
        installFourApps();
        // With touch exploration on, a click opens the menu instead of launching the app, and move
        // is disabled.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setTouchExplorationEnabled(true);
        ChannelMainActivity activity = Device.startHome().get();

        grid(activity).getChildAt(0).performClick();

        assertNull(nextStarted());
        assertEquals("info uninstall", enabledRows(shadowOf(app).getLatestPopupWindow().getContentView()));
    }

    /**
     * Presses a key on the item at this position, focused as the item being moved is.
     */
    private static void moveFocused(ChannelMainActivity activity, int position, int keyCode) {
        // Looked up by position because the moved item's view changes as it moves.
        View item = grid(activity).getLayoutManager().findViewByPosition(position);
        item.requestFocus();
        press(item, keyCode);
        Device.idle();
    }

    @Test
    public void moveWithTheDpadIsSavedOnStopAndShownOnTheNextStart() throws Exception {
        installFourApps();
        ActivityController<ChannelMainActivity> controller = Device.startHome();
        ChannelMainActivity activity = controller.get();

        menu(activity, 0).findViewById(R.id.tr_view_popup_window_menu_2_move).performClick();
        Device.idle();
        moveFocused(activity, 0, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Waits past the half-second gap within which keys are dropped while moving.
        Thread.sleep(510);
        moveFocused(activity, 1, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Alpha moved right twice, from 0 to 2.
        assertEquals(Arrays.asList("Bravo", "Delta", "Alpha", "System"), names(activity));
        // Clicking the moved item ends the move and shows the page dots again.
        grid(activity).getChildAt(2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_include_scroller_bar).getVisibility());
        // Stopping saves the order, so the fresh activity started next shows it.
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("Bravo", "Delta", "Alpha", "System"), names(Device.startHome().get()));
    }

    @Test
    public void infoOpensTheTvSettingsPageOrToastsForAnAppNotInstalled() {
        installFourApps();
        recommend();
        ChannelMainActivity activity = Device.startHome().get();

        menu(activity, 1).findViewById(R.id.tr_view_popup_window_menu_2_info).performClick();
        Intent intent = nextStarted();
        // Info on Bravo opens the TV settings app page for com.b.
        assertEquals(new ComponentName("com.android.tv.settings", "com.android.tv.settings.device.apps.AppManagementActivity"), intent.getComponent());
        assertEquals(Uri.parse("package:com.b"), intent.getData());

        menu(activity, 4).findViewById(R.id.tr_view_popup_window_menu_2_info).performClick();
        // Info on Rec One starts nothing and shows a toast instead.
        assertNull(nextStarted());
        assertEquals("The app is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uninstallOpensThePackageInstaller() {
        installFourApps();
        ChannelMainActivity activity = Device.startHome().get();

        menu(activity, 2).findViewById(R.id.tr_view_popup_window_menu_2_uninstall).performClick();

        Intent intent = nextStarted();
        assertEquals(new ComponentName("com.google.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity"), intent.getComponent());
        // Position 2 is Delta, so the uninstaller is started for com.d.
        assertEquals(Uri.parse("package:com.d"), intent.getData());
    }

    @Test
    public void focusScalesTheItemShowsItsNameAndMovesThePageDot() {
        for (char c = 'a'; c <= 'i'; c++) {
            Device.installApp("com." + c, "App " + c, Device.LEANBACK_LAUNCHER, false);
        }
        ChannelMainActivity activity = Device.startHome().get();
        // Nine apps make three rows and three dots.
        assertEquals("*oo", dots(activity));

        View item = grid(activity).getChildAt(5);
        item.requestFocus();
        Device.idle();

        assertEquals(View.VISIBLE, item.findViewById(R.id.tv_item_activity_main_recycler_apps).getVisibility());
        assertNotNull(item.getAnimation());
        // Child 5 is on the second row, so the second dot becomes current, the title shows and a
        // scale animation is set.
        assertEquals("o*o", dots(activity));
    }

    @Test
    public void dpadWrapsFromARowsEndToTheNextRowAndBack() {
        for (char c = 'a'; c <= 'f'; c++) {
            Device.installApp("com." + c, "App " + c, Device.LEANBACK_LAUNCHER, false);
        }
        ChannelMainActivity activity = Device.startHome().get();
        RecyclerView grid = grid(activity);

        grid.getChildAt(3).requestFocus();
        // Child 3 ends the first row; RIGHT wraps to child 4, and LEFT from 4 goes back.
        press(grid.getChildAt(3), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(grid.getChildAt(4).hasFocus());

        press(grid.getChildAt(4), KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(grid.getChildAt(3).hasFocus());
    }

    @Test
    public void keySequenceOpensTheSyncKeyApp() {
        installFourApps();
        ChannelMainActivity activity = Device.startHome().get();

        for (int keyCode : new int[]{KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_2,
                KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN}) {
            // Nothing starts before the last key of the sequence.
            assertNull(nextStarted());
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }

        assertEquals(new ComponentName("com.selrevik.synckey", "com.selrevik.synckey.MainActivity"), nextStarted().getComponent());
    }

    @Test
    public void packageAddedReloadsTheGridAndLeavesTheRecommendations() {
        installFourApps();
        recommend();
        ChannelMainActivity activity = Device.startHome().get();

        Device.installApp("com.r1", "Rec One", Device.LEANBACK_LAUNCHER, false);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.r1")));
        Device.idle();

        // com.r1 is now installed, so it joins the installed apps by label, between Delta and
        // System, while Rec Two stays a recommendation.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Delta", "Rec One", "System", "Rec Two"), names(activity));
        List<String> stored = new ArrayList<>();
        for (FirebaseAppData data : Device.shared().getFirebaseAppDataList()) {
            stored.add(data.getPackageName());
        }
        // Only com.r1 leaves the stored list; com.a, though installed, stays in it.
        assertEquals(Arrays.asList("com.a", "com.r2"), stored);
    }

    @Test
    public void popupMenuAdapterShowsIconAndTitleAndDisablesEntries() {
        ListView list = new ListView(app);
        // Each row takes its icon, title and enabled state from one PopupMenuData.
        PopupMenuAdapter adapter = new PopupMenuAdapter(app, Arrays.asList(
                new PopupMenuData(R.drawable.ic_info_true, "Info", true),
                new PopupMenuData(R.drawable.ic_move_false, "Move", false)));
        list.setAdapter(adapter);

        View row = adapter.getView(1, null, list);
        assertEquals("Move", ((TextView) row.findViewById(R.id.tv_item_view_popup_window_menu)).getText().toString());
        assertEquals(R.drawable.ic_move_false,
                shadowOf(((ImageView) row.findViewById(R.id.iv_item_view_popup_window_menu)).getDrawable()).getCreatedFromResId());
        assertTrue(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(1));
        // Passing the Move row back as convertView rebinds it to Info.
        assertEquals("Info", ((TextView) adapter.getView(0, row, list).findViewById(R.id.tv_item_view_popup_window_menu)).getText().toString());
    }
}
