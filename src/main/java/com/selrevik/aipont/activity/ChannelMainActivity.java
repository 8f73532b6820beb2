/*
 * Runs the launcher's main screen: a four-column grid of app tiles with a side scroll bar, filled
 * by PresenterMain through the IViewMain callbacks onShowApps and onShowRecommend. Tile clicks,
 * long clicks and focus changes come back through the same interface. A click either launches the
 * app or, if the package is missing, steps through the storage and unknown-source permission
 * checks before passing the package to PackageUtil.toAppStore. A long click, or any click while
 * touch exploration is on, opens a popup menu beside the tile; its rows open, move, show info for
 * or uninstall the app at mPositionPopup. Move puts AppsAdapter into sorting mode, which Back or
 * onSortEnsure ends, and onStop saves the resulting order through SharedUtil.
 */
package com.selrevik.aipont.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.selrevik.aipont.R;
import com.selrevik.aipont.adapter.AppsAdapter;
import com.selrevik.aipont.adapter.ScrollBarAdapter;
import com.selrevik.aipont.channel.util.File;
import com.selrevik.aipont.channel.util.TvUtil;
import com.selrevik.aipont.data.AppData;
import com.selrevik.aipont.data.Data;
import com.selrevik.aipont.data.SortAppData;
import com.selrevik.aipont.presenter.PresenterMain;
import com.selrevik.aipont.utils.LogUtil;
import com.selrevik.aipont.utils.PackageUtil;
import com.selrevik.aipont.utils.SharedUtil;
import com.selrevik.aipont.utils.WindowUtil;
import com.selrevik.aipont.view.IViewMain;
import com.selrevik.aipont.views.MaskView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @des 主Activity.
 */
public class ChannelMainActivity extends Activity implements IViewMain, View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Number of grid columns handed to the GridLayoutManager in initView.
     */
    private static final int COLUMN = 4;

    // Key sequence that opens the sync key activity.
    private static final int[] PASSWORDS = new int[]{KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_2,
            KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN};

    // 视图.
    private RecyclerView mRecyclerViewApps;
    /**
     * Side scroll bar that only mirrors the grid; initView makes it non-focusable so D-pad focus
     * stays in the grid.
     */
    private ListView mListViewScrollBar;

    /**
     * Overlay shown behind the popup menu and hidden again by the popup's dismiss listener.
     */
    private MaskView mMaskViewAlpha;

    /**
     * Popup content view, inflated once on the first showPopMenu call and reused by every later
     * PopupWindow.
     */
    private View mViewPopup;
    /**
     * The four corner images act as arrows pointing at the tile; showPopMenu shows exactly one,
     * chosen by where the popup lands and by layout direction.
     */
    private ImageView mIvPopTopLeft;
    private ImageView mIvPopTopRight;
    private ImageView mIvPopBottomLeft;
    private ImageView mIvPopBottomRight;
    /**
     * The menu rows; each one's click is routed to onClick by view id.
     */
    private TableRow mTableRowOpen;
    private TableRow mTableRowMove;
    private TableRow mTableRowInfo;
    private TableRow mTableRowUninstall;
    private ImageView mIvOpen;
    private ImageView mIvMove;
    private ImageView mIvInfo;
    private ImageView mIvUninstall;
    private TextView mTvOpen;
    private TextView mTvMove;
    private TextView mTvInfo;
    private TextView mTvUninstall;

    /**
     * Rebuilt on every showPopMenu call, so this always refers to the most recently shown menu.
     */
    private PopupWindow mPopupWindow;

    // 数据.
    private int mCountKeyCode = 0;
    /**
     * Tile position the open popup menu acts on; set at the start of showPopMenu and read by every
     * menu action in onClick.
     */
    private int mPositionPopup = 0;
    /**
     * Position kept so that onRequestPermissionsResult can resume the install for the same tile
     * once storage permission is granted.
     */
    private int mPositionClick = 0;
    /**
     * Last focused tile position, written by onItemFocused.
     */
    private int mPositionFocus = 0;
    /**
     * Refreshed in onResume, since touch exploration can be toggled while the activity is in the
     * background.
     */
    private boolean mTouchExplorationEnabled = false;
    /**
     * One toast created in initView and reused by changing its text, so repeated messages replace
     * each other instead of queuing up.
     */
    private Toast mToast;

    // 逻辑.
    private PresenterMain mPresenterMain;

    /**
     * Backing list for AppsAdapter; onShowApps and onShowRecommend change it in place so the
     * adapter keeps the same list object it was given in initData.
     */
    private List<AppData> mAppDataList;
    private AppsAdapter mAppsAdapter;
    private ScrollBarAdapter mScrollBarAdapter;

    /**
     * Flag read from the device customization config in initChannel; when true it schedules
     * channel syncing for devices outside the brand-specific branch.
     */
    private boolean mIsShahidShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup needs the layout's views, so setContentView must run before init.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume because onItemClick and showPopMenu use it to swap a plain click for
        // the popup menu and to disable the Move row.
        mTouchExplorationEnabled = ((AccessibilityManager) this.getSystemService(Context.ACCESSIBILITY_SERVICE)).isTouchExplorationEnabled();
    }

    @Override
    public void onBackPressed() {
        // While tiles are being re-sorted, Back ends sorting instead of leaving the activity.
        if (Objects.nonNull(mAppsAdapter) && mAppsAdapter.isSorting()) {
            mAppsAdapter.setIsSorting(false);
            // Position where the moved tile ended up; the scroll bar and focus both move to it.
            int position = mAppsAdapter.getSortedPosition();
            mListViewScrollBar.setVisibility(View.VISIBLE);
            mScrollBarAdapter.setCurrent(position);

            GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerViewApps.getLayoutManager();
            if (Objects.isNull(layoutManager)) {
                // The layout manager or the tile view can be missing when the item is off screen;
                // sorting has already ended, so only the refocus is skipped.
                return;
            }
            View view = layoutManager.findViewByPosition(position);
            if (Objects.isNull(view)) {
                return;
            }
            view.requestFocus();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Every menu action works on mPositionPopup and then dismisses the popup, which also
            // hides the mask and corner arrows through the dismiss listener.
            case R.id.tr_view_popup_window_menu_2_open:
                startApp(mPositionPopup);
                if (Objects.nonNull(mPopupWindow)) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.tr_view_popup_window_menu_2_move:
                if (Objects.nonNull(mAppsAdapter)) {
                    // The tile being moved is marked before sorting starts; the scroll bar is
                    // hidden for the duration of the move.
                    mAppsAdapter.setSortingPosition(mPositionPopup);
                    mAppsAdapter.setIsSorting(true);
                    mListViewScrollBar.setVisibility(View.INVISIBLE);
                }
                if (Objects.nonNull(mPopupWindow)) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.tr_view_popup_window_menu_2_info:
                showAppInfo(mPositionPopup);
                if (Objects.nonNull(mPopupWindow)) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.tr_view_popup_window_menu_2_uninstall:
                uninstallApp(mPositionPopup);
                if (Objects.nonNull(mPopupWindow)) {
                    mPopupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i("event.getKeyCode(): " + event.getKeyCode() + "event.action:" + event.getAction());

        // mCountKeyCode counts how many keys of PASSWORDS have been matched in order. A correct
        // next key advances it, and any other key resets it to zero, so the sequence must be typed
        // without interruption.
        if (keyCode == PASSWORDS[mCountKeyCode]) {
            ++mCountKeyCode;
        } else {
            mCountKeyCode = 0;
        }

        // Reached once every key has matched; the count is reset whether or not the launch
        // succeeds. The key event is still passed on to super, so the keys keep their normal
        // effect.
        if (PASSWORDS.length == mCountKeyCode) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.selrevik.synckey", "com.selrevik.synckey.MainActivity"));
            try {
                // Launch failures, such as the target package not being installed, are only
                // logged.
                startActivity(intent);
            } catch (Exception e) {
                LogUtil.i("e: " + e);
            }
            mCountKeyCode = 0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only the first and last rows have this listener; the top corner arrows light up while
        // the first row has focus and the bottom ones while the last row does, so the arrow
        // matches the row beside it.
        switch (view.getId()) {
            case R.id.tr_view_popup_window_menu_2_open:
                mIvPopTopLeft.setSelected(mTableRowOpen.hasFocus());
                mIvPopTopRight.setSelected(mTableRowOpen.hasFocus());
                break;
            case R.id.tr_view_popup_window_menu_2_uninstall:
                mIvPopBottomLeft.setSelected(mTableRowUninstall.hasFocus());
                mIvPopBottomRight.setSelected(mTableRowUninstall.hasFocus());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        // Saves the current order as package/class pairs and leaves out packages that are no
        // longer installed, so uninstalled apps drop out of the stored order.
        if (Objects.nonNull(mAppDataList)) {
            List<SortAppData> sortAppDataList = new ArrayList<>();
            for (AppData appData : mAppDataList) {
                if (PackageUtil.isPackageExist(appData.getPackageName())) {
                    sortAppDataList.add(new SortAppData(appData.getPackageName(), appData.getClassName()));
                }
            }
            SharedUtil.getInstance().setSortAppDataList("key.app.data.list", sortAppDataList);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter's registrations; mPresenterMain is created in initData during
        // onCreate, so it is set by this point.
        mPresenterMain.unregister();
        mToast = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // INTENT_REQUEST_CODE_PERMISSION is the request code used in requestPermission. Once
        // storage access is granted, the install flow continues for mPositionClick.
        if (requestCode == Data.INTENT_REQUEST_CODE_PERMISSION) {
            //权限是否已经 授权 GRANTED---授权  DINIED---拒绝
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first result is checked, which matches requestPermission being called
                // with one permission. A denial does nothing, and the user has to click the tile
                // again.
                LogUtil.i("granted");
                if (checkUnknownAppPermission()) {
                    // After storage access, installs also need the unknown-sources allowance on
                    // Android O and later; both checks must pass before installApp runs.
                    installApp(mPositionClick);
                } else {
                    requestUnknownAppPermission();
                }
            }
        }
    }

    @Override
    public void onShowApps(List<AppData> appDataList) {
        // Null means no app list could be produced; the grid keeps whatever it showed before.
        if (Objects.isNull(appDataList)) {
            mToast.setText(getString(R.string.app_no_exist));
            mToast.show();
            return;
        }

        // Replaces the contents instead of assigning a new list, so the adapter still holds the
        // object it was built with.
        mAppDataList.clear();
        mAppDataList.addAll(appDataList);
        mAppsAdapter.notifyDataSetChanged();

        int size = appDataList.size();
        // Caches one view per app, so every tile keeps its built view while the user scrolls.
        mRecyclerViewApps.setItemViewCacheSize(size);
        mScrollBarAdapter.setSize(size);

        // Gives focus to the grid so D-pad navigation starts on the tiles.
        mRecyclerViewApps.requestFocus();

        LogUtil.i("showApps");
    }

    @Override
    public void onShowRecommend(List<AppData> appDataList) {
        LogUtil.i("");
        if (Objects.isNull(appDataList)) {
            return;
        }
        // Recommended apps are added after the existing ones; when both lists have content,
        // entries whose package is already shown are removed from the incoming list first.
        int sizeBefore = mAppDataList.size();
        // The entry count minus one, so the de-duplication runs only when the incoming list has at
        // least two entries.
        int sizeNow = appDataList.size() - 1;

        if (sizeBefore > 0 && sizeNow > 0) {
            for (int i = 0; i < appDataList.size() - 1; i++) {
                AppData next = appDataList.get(i);
                for (AppData appData : mAppDataList) {
                    if (next.getPackageName().equals(appData.getPackageName())) {
                        // Removing shifts the next entry into index i, so i is stepped back to
                        // check that index again; the loop bound is re-read each pass as the list
                        // shrinks.
                        appDataList.remove(next);
                        i = i - 1;
                        break;
                    }
                }
            }

        }

        mAppDataList.addAll(appDataList);
        // After the append, sizeBefore becomes the new total and sizeNow the number added. For
        // example, 10 shown plus 3 new gives notifyItemRangeInserted(10, 3), covering positions 10
        // to 12.
        sizeBefore = mAppDataList.size();
        sizeNow = appDataList.size();

        mAppsAdapter.notifyItemRangeInserted(sizeBefore - sizeNow, sizeNow);
        mRecyclerViewApps.setItemViewCacheSize(sizeBefore);
        mScrollBarAdapter.setSize(sizeBefore);
    }

    @Override
    public void onItemClick(int position) {
        LogUtil.i("position: " + position);

        // With touch exploration on, a single tap opens the menu instead of launching, so
        // spoken-feedback users can choose an action.
        if (mTouchExplorationEnabled) {
            showPopMenu(position);
            return;
        }
        mPositionClick = position;
        startApp(position);
    }

    @Override
    public void onItemLongClick(int position) {
        LogUtil.i("position: " + position);
        showPopMenu(position);
    }

    @Override
    public void onItemFocused(int position) {
        LogUtil.i("position: " + position);
        // Keeps the scroll bar in step with the focused tile.
        mPositionFocus = position;

        if (Objects.nonNull(mScrollBarAdapter)) {
            mScrollBarAdapter.setCurrent(position);
        }

        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerViewApps.getLayoutManager();
        if (Objects.nonNull(layoutManager)) {
            View view = layoutManager.findViewByPosition(position);
            // Scrolls so the focused tile sits one tile-height below the top of the grid. When the
            // tile has no view yet its height cannot be read, and a fixed offset is used instead.
            int spacing = Objects.nonNull(view) ? view.getHeight() : 150;

            layoutManager.scrollToPositionWithOffset(position, spacing);
        }
    }

    @Override
    public void onSortEnsure() {
        // Confirming a sort does the same as Back during sorting: sorting ends, the scroll bar
        // returns and focus moves to the moved tile.
        onBackPressed();
    }

    private void init() {
        // Order matters: initData binds adapters to views found in initView and asks the presenter
        // for apps, whose callbacks use mToast and both adapters.
        initView();
        initData();
        initEvent();
        initChannel();
    }



    private void initView() {
        mRecyclerViewApps = findViewById(R.id.rv_activity_main_apps);
        mListViewScrollBar = findViewById(R.id.lv_include_scroller_bar);
        mMaskViewAlpha = findViewById(R.id.mv_activity_main);

        // Keeps the scroll bar and its rows out of the focus chain.
        mListViewScrollBar.setFocusable(false);
        mListViewScrollBar.setItemsCanFocus(false);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, COLUMN);
        mRecyclerViewApps.setLayoutManager(gridLayoutManager);

        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    private void initData() {
        mPresenterMain = new PresenterMain(this);

        mAppDataList = new ArrayList<>();
        mAppsAdapter = new AppsAdapter(this, mAppDataList);
        mScrollBarAdapter = new ScrollBarAdapter(this);

        mRecyclerViewApps.setAdapter(mAppsAdapter);

        // The adapter gets the RecyclerView itself as well as being attached to it.
        mAppsAdapter.setRecyclerView(mRecyclerViewApps);

        mListViewScrollBar.setAdapter(mScrollBarAdapter);

        // Starts loading; results arrive through onShowApps and onShowRecommend.
        mPresenterMain.getApps();
    }

    private void initEvent() {
    }

    private void initChannel() {
        // The vendor file decides which customization reader is used for the same
        // CHANNELMODE/ShahidEnable entry.
        if (File.fileIsExists("/vendor/project_id/project_id.ini")){
            mIsShahidShow = File.getCustomizationFuncDataAndroidR("CHANNELMODE", "ShahidEnable");
            Log.i("mainwyz","can go here1");
        } else {
            mIsShahidShow = File.getCustomizationFuncDataAndroidP("CHANNELMODE", "ShahidEnable");
            Log.i("mainwyz","can go here2");
        }

        Log.i("mainwyz","can go here5"+mIsShahidShow);

        // Global setting that, together with Build.BRAND, decides whether channel syncing is
        // scheduled.
        String chCountry = Settings.Global.getString(getContentResolver(), "chcountry");
        // For the three listed brands only one chcountry value schedules syncing and mIsShahidShow
        // is ignored; for any other brand the flag schedules it, or else a different chcountry
        // value does.
        if ("Syinix".equalsIgnoreCase(Build.BRAND) || "Infinix".equalsIgnoreCase(Build.BRAND)|| "itel".equalsIgnoreCase(Build.BRAND)) {
            if ("EGY".equalsIgnoreCase(chCountry)) {
                TvUtil.scheduleSyncingChannel(ChannelMainActivity.this);
            }
        } else {
            if (mIsShahidShow) {
                TvUtil.scheduleSyncingChannel(ChannelMainActivity.this);
                Log.i("mainwyz","can go here3");
            } else {
                if ("RUS".equalsIgnoreCase(chCountry)) {
                    TvUtil.scheduleSyncingChannel(ChannelMainActivity.this);
                    Log.i("mainwyz","can go here4");
                }
            }
        }
    }

    /**
     * 检测权限.
     *
     * @param permissions 权限Manifest.permission.WRITE_EXTERNAL_STORAGE
     */
    private boolean checkPermission(String... permissions) {
        LogUtil.i("检查权限");
        // A null array returns false, but an empty one returns true because the loop never runs.
        if (Objects.isNull(permissions)) {
            return false;
        }

        boolean result = true;
        for (String permission : permissions) {
            // Combined with AND, so one missing permission makes the whole check fail.
            result &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }

    /**
     * 申请权限.
     *
     * @param permissions 权限Manifest.permission.WRITE_EXTERNAL_STORAGE
     */
    private void requestPermission(String... permissions) {
        LogUtil.i("开始申请");
        if (Objects.isNull(permissions)) {
            return;
        }

        // The answer comes back through onRequestPermissionsResult with this same request code.
        ActivityCompat.requestPermissions(this, permissions, Data.INTENT_REQUEST_CODE_PERMISSION);
    }

    private boolean checkUnknownAppPermission() {
        // Before Android O there is no per-app allowance for installing from unknown sources, so
        // the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean installAllowed = getPackageManager().canRequestPackageInstalls();
            LogUtil.i("installAllowed: " + installAllowed);
            return installAllowed;
        }

        return true;
    }

    private void requestUnknownAppPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Opens the system screen for this app's unknown-sources allowance. Nothing here
            // resumes the install when the user comes back, so the next click on the tile runs the
            // checks again.
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void startApp(int position) {
        // The position must be a valid index into mAppDataList; get throws otherwise.
        AppData appData = mAppDataList.get(position);
        if (PackageUtil.isPackageExist(appData.getPackageName())) {
            Intent intent = new Intent();
            // Launched in a new task with the explicit package and class stored for the tile.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName(appData.getPackageName(), appData.getClassName()));
            try {
                startActivity(intent);
            } catch (Exception e) {
                LogUtil.i("e: " + e);
            }
        } else {
            // Not installed: the position is stored so the permission callback can finish the
            // install for this tile.
            mPositionClick = position;
            if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (checkUnknownAppPermission()) {
                    installApp(mPositionClick);
                } else {
                    requestUnknownAppPermission();
                }
            } else {
                LogUtil.i("没有权限");
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    private void installApp(int position) {
        // Passes the package name to PackageUtil.toAppStore instead of installing here.
        PackageUtil.toAppStore(mAppDataList.get(position).getPackageName());
    }

    private void showAppInfo(int position) {
        AppData appData = mAppDataList.get(position);

        // The info screen needs an installed package, so a missing app only gets the not-installed
        // toast.
        if (!PackageUtil.isPackageExist(appData.getPackageName())) {
            if (mToast != null) {
                mToast.setText(getString(R.string.app_no_exist));
                mToast.show();
            }

            return;
        }

        Intent intent = new Intent();

        intent.setData(Uri.parse("package:" + appData.getPackageName()));
        // Targets the TV settings app's management screen for the package named in the data URI;
        // the failure is logged if that component cannot be started.
        intent.setComponent(new ComponentName("com.android.tv.settings", "com.android.tv.settings.device.apps.AppManagementActivity"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.i("e: " + e);
        }

    }

    private void uninstallApp(int position) {
        // Passes the package name to PackageUtil.uninstallApp.
        PackageUtil.uninstallApp(mAppDataList.get(position).getPackageName());
    }

    private void showPopMenu(int position) {
        // Stored before any other step so the menu rows act on this tile even if the popup cannot
        // be placed further down.
        mPositionPopup = position;

        if (Objects.isNull(mViewPopup)) {
            mViewPopup = LayoutInflater.from(this).inflate(R.layout.view_popup_window_menu_2, null, false);

            mIvPopTopLeft = mViewPopup.findViewById(R.id.iv_view_popup_window_menu_top_left);
            mIvPopTopRight = mViewPopup.findViewById(R.id.iv_view_popup_window_menu_top_right);
            mIvPopBottomLeft = mViewPopup.findViewById(R.id.iv_view_popup_window_menu_bottom_left);
            mIvPopBottomRight = mViewPopup.findViewById(R.id.iv_view_popup_window_menu_bottom_right);

            mTableRowOpen = mViewPopup.findViewById(R.id.tr_view_popup_window_menu_2_open);
            mTableRowMove = mViewPopup.findViewById(R.id.tr_view_popup_window_menu_2_move);
            mTableRowInfo = mViewPopup.findViewById(R.id.tr_view_popup_window_menu_2_info);
            mTableRowUninstall = mViewPopup.findViewById(R.id.tr_view_popup_window_menu_2_uninstall);

            mIvOpen = mViewPopup.findViewById(R.id.iv_view_popup_window_menu_2_open);
            mIvMove = mViewPopup.findViewById(R.id.iv_view_popup_window_menu_2_move);
            mIvInfo = mViewPopup.findViewById(R.id.iv_view_popup_window_menu_2_info);
            mIvUninstall = mViewPopup.findViewById(R.id.iv_view_popup_window_menu_2_uninstall);

            mTvOpen = mViewPopup.findViewById(R.id.tv_view_popup_window_menu_2_open);
            mTvMove = mViewPopup.findViewById(R.id.tv_view_popup_window_menu_2_move);
            mTvInfo = mViewPopup.findViewById(R.id.tv_view_popup_window_menu_2_info);
            mTvUninstall = mViewPopup.findViewById(R.id.tv_view_popup_window_menu_2_uninstall);


            // Listeners are attached only once, when the view is first inflated, since the same
            // view and rows are reused afterwards.
            mTableRowOpen.setOnClickListener(this);
            mTableRowMove.setOnClickListener(this);
            mTableRowInfo.setOnClickListener(this);
            mTableRowUninstall.setOnClickListener(this);

            mTableRowOpen.setOnFocusChangeListener(this);
            mTableRowUninstall.setOnFocusChangeListener(this);
        }


        String appPackageName = mAppDataList.get(mPositionPopup).getPackageName();

        // System apps can never be uninstalled, so their Uninstall row is disabled and greyed out
        // first. Lines further down may override this for non-system apps only.
        boolean isSystemApp = PackageUtil.isSystemApp(appPackageName);
        mTableRowUninstall.setEnabled(!isSystemApp);
        mTableRowUninstall.setFocusable(!isSystemApp);

        mIvUninstall.setImageResource(isSystemApp ? R.drawable.ic_uninstall_false : R.drawable.ic_uninstall_true);
        mTvUninstall.setTextColor(isSystemApp ? getResources().getColor(R.color.colorGrayLight) : getResources().getColor(R.color.colorGray));

        boolean isAppExist = PackageUtil.isPackageExist(appPackageName);
        mTableRowInfo.setEnabled(isAppExist);
        // Move needs an installed app and touch exploration off; Info needs an installed app only.
        mTableRowMove.setEnabled(isAppExist & !mTouchExplorationEnabled);

        // For non-system apps, Uninstall is enabled exactly when the app is installed.
        if (!isSystemApp) {
            mTableRowUninstall.setEnabled(isAppExist);
            mTableRowUninstall.setFocusable(isAppExist);
        }

        // A missing app shows install instead of open, matching startApp's install branch.
        mTvOpen.setText(isAppExist ? getResources().getString(R.string.open) : getResources().getString(R.string.install));
        mIvMove.setImageResource(isAppExist & !mTouchExplorationEnabled ? R.drawable.ic_move_true : R.drawable.ic_move_false);
        mTvMove.setTextColor(isAppExist & !mTouchExplorationEnabled ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorGrayLight));
        mIvInfo.setImageResource(isAppExist ? R.drawable.ic_info_true : R.drawable.ic_info_false);
        mTvInfo.setTextColor(isAppExist ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorGrayLight));

        if (!isSystemApp) {
            mIvUninstall.setImageResource(isAppExist ? R.drawable.ic_uninstall_true : R.drawable.ic_uninstall_false);
            mTvUninstall.setTextColor(isAppExist ? getResources().getColor(R.color.colorGray) : getResources().getColor(R.color.colorGrayLight));
        }

        // Focusable popup, so D-pad keys go to the menu rows while it is open.
        mPopupWindow = new PopupWindow(mViewPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Hides all four corner arrows and the mask, so the next showPopMenu starts with none
        // visible and shows only the one it picks.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIvPopTopLeft.setVisibility(View.GONE);
                mIvPopTopRight.setVisibility(View.GONE);
                mIvPopBottomLeft.setVisibility(View.GONE);
                mIvPopBottomRight.setVisibility(View.GONE);
                if (Objects.nonNull(mMaskViewAlpha)) {
                    mMaskViewAlpha.setVisibility(View.GONE);
                }
            }
        });

        int screenWidth = WindowUtil.getInstance().getWidth();
        int screenHeight = WindowUtil.getInstance().getHeight();
        float screenDensity = WindowUtil.getInstance().getDensity();
        RecyclerView.LayoutManager layoutManager = mRecyclerViewApps.getLayoutManager();
        View view = Objects.nonNull(layoutManager) ? layoutManager.findViewByPosition(position) : null;
        // If the tile has no view, for example when it is scrolled off screen, nothing is shown
        // even though mPositionPopup is already updated.
        if (Objects.isNull(view)) {
            return;
        }

        int[] location = new int[2];
        view.getLocationInWindow(location);

        int viewX = location[0];
        int viewY = location[1];
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        // Measured with unspecified size specs to get the popup's natural size before placing it.
        mViewPopup.measure(0, 0);
        int measuredWidth = mViewPopup.getMeasuredWidth();
        int measuredHeight = mViewPopup.getMeasuredHeight();

        // The popup would overflow the right or bottom edge if placed beside or below the tile.
        // For example, with a screen width of 1920, viewX 1500, viewWidth 200 and measuredWidth
        // 300, 2000 > 1920 makes isRight true.
        boolean isRight = (viewX + viewWidth + measuredWidth) > screenWidth;
        boolean isBottom = (viewY + viewHeight + measuredHeight) > screenHeight;
        int layoutDirection = getResources().getConfiguration().getLayoutDirection();

        int x, y;
        if (isRight && isBottom) {
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                mIvPopBottomRight.setVisibility(View.VISIBLE);
            } else {
                mIvPopBottomLeft.setVisibility(View.VISIBLE);
                mIvPopBottomLeft.setRotation(180);
            }

            // Flipped to the left and above: the popup's right edge lines up with the tile's right
            // edge, shifted right by 15 dp. With density 1.5, the offset is (int) 22.5 = 22
            // pixels.
            x = viewX - measuredWidth + viewWidth + (int) (15 * screenDensity);
            y = viewY - measuredHeight + (int) (5 * screenDensity);
        } else if (isRight) {
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                mIvPopTopRight.setVisibility(View.VISIBLE);
            } else {
                mIvPopTopLeft.setVisibility(View.VISIBLE);
                mIvPopTopLeft.setRotation(180);
            }

            // Left of the tile, top-aligned with it; in the example above x = 1500 - 300 = 1200.
            x = viewX - measuredWidth;
            y = viewY + (int) (3 * screenDensity);
        } else if (isBottom) {
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                mIvPopBottomLeft.setVisibility(View.VISIBLE);
            } else {
                mIvPopBottomRight.setVisibility(View.VISIBLE);
            }

            // Above the tile, starting 15 dp left of its left edge.
            x = viewX - (int) (15 * screenDensity);
            y = viewY - measuredHeight + (int) (5 * screenDensity);
        } else {
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                mIvPopTopLeft.setVisibility(View.VISIBLE);
            } else {
                mIvPopTopRight.setVisibility(View.VISIBLE);
                mIvPopTopRight.setRotation(180);
            }

            // Default placement to the right of the tile, overlapping its right edge by 5 dp and 3
            // dp below its top.
            x = viewX + viewWidth - (int) (5 * screenDensity);
            y = viewY + (int) (3 * screenDensity);
        }

        // x and y are window coordinates, matching getLocationInWindow, with the anchor gravity
        // set to the top start corner.
        mPopupWindow.showAtLocation(mViewPopup, Gravity.TOP | Gravity.START, x, y);

        if (Objects.nonNull(mMaskViewAlpha)) {
            RectF rectF = new RectF();
            // The mask cut-out around the tile: with the inner frame found, it starts at the
            // tile's corner and is 1.2 times the frame's size; without it, fixed dp insets around
            // the whole tile are used.
            View itemView = view.findViewById(R.id.fl_item_activity_main_recycler_apps);
            if (Objects.isNull(itemView)) {
                rectF.top = viewY + (int) (2f * screenDensity);
                rectF.left = viewX - (int) (1f * screenDensity);
                rectF.right = viewX + viewWidth + (int) (1f * screenDensity);
                rectF.bottom = viewY + viewHeight - (int) (27f * screenDensity);
            } else {
                int[] itemLocation = new int[2];
                itemView.getLocationInWindow(itemLocation);

                int viewX1 = location[0] - (int) (1f * screenDensity);
                int viewY1 = location[1] + (int) (2f * screenDensity);
                // Scaled by 1.2, presumably to cover a focused tile drawn enlarged.
                int viewWidth1 = (int) (itemView.getWidth() * 1.2f);
                int viewHeight1 = (int) (itemView.getHeight() * 1.2f);

                rectF.top = viewY1;
                rectF.left = viewX1;
                rectF.right = viewX1 + viewWidth1;
                rectF.bottom = viewY1 + viewHeight1;
            }

            // Sets the highlighted rectangle before showing the mask.
            mMaskViewAlpha.setRectF(rectF);
            mMaskViewAlpha.setVisibility(View.VISIBLE);
        }

        LogUtil.i("----");
    }
}
