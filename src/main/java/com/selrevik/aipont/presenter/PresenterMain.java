/*
 * Sits between the view and ModelMain. It forwards model results to IViewMain and turns EventBus
 * MainEvent codes into view calls or app reloads. Construction registers both an EventBus
 * subscriber and a package-change BroadcastReceiver, so unregister() must be called to release
 * them. Package broadcasts reach this class indirectly: PackageReceiver posts code 4 and
 * onEventMainThread reloads the app list.
 */
package com.selrevik.aipont.presenter;

import android.content.IntentFilter;
import android.text.TextUtils;

import com.selrevik.aipont.BaseApplication;
import com.selrevik.aipont.data.AppData;
import com.selrevik.aipont.data.MainEvent;
import com.selrevik.aipont.modle.ModelMain;
import com.selrevik.aipont.receiver.PackageReceiver;
import com.selrevik.aipont.utils.LogUtil;
import com.selrevik.aipont.view.IViewMain;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PresenterMain implements IPresenterMain {
    private IViewMain mIViewMain;
    private ModelMain mModelMain;
    private PackageReceiver mPackageReceiver;
    /**
     * Creating ModelMain here runs its 24-hour cache check once per presenter.
     */
    public PresenterMain(IViewMain iViewMain){
        mIViewMain = iViewMain;
        mModelMain = new ModelMain(this);
        EventBus.getDefault().register(this);
        mPackageReceiver = new PackageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Package broadcasts carry a "package:" data URI, and a filter that declares no data
        // scheme matches only intents without data, so this line is required for the three actions
        // to be delivered.
        intentFilter.addDataScheme("package");
        BaseApplication.getContext().registerReceiver(mPackageReceiver, intentFilter);
    }

    public void unregister() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        // The catch lets the EventBus unregister below still run.
        try {
            BaseApplication.getContext().unregisterReceiver(mPackageReceiver);
        } catch (Exception e) {
            LogUtil.i("e: " + e);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers on the main thread, so the view calls below can touch UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MainEvent mainEvent){
        int code = mainEvent.getCode();
        switch (code){
            case 1:
                LogUtil.i("");
                // For codes 1–3 the event data must be an Integer position, otherwise the cast
                // throws ClassCastException.
                mIViewMain.onItemClick((Integer) mainEvent.getData());
                break;
            case 2:
                LogUtil.i("");
                mIViewMain.onItemLongClick((Integer) mainEvent.getData());
                break;
            case 3:
                LogUtil.i("");
                mIViewMain.onItemFocused((Integer) mainEvent.getData());
                break;
            case 4:
                String packageName = (String) mainEvent.getData();
                LogUtil.i("packageName: " + packageName);
                // Code 4 comes from PackageReceiver. A null or empty name only reloads. A name
                // such as "com.example.app" first removes that package from the cached
                // recommendations.
                if(TextUtils.isEmpty(packageName)) {
                    getApps();
                } else {
                    getApps(packageName);
                }
                break;
            case 5:
                LogUtil.i("");
                mIViewMain.onSortEnsure();
                break;
            default:
                LogUtil.i("mainEvent.code: " + code);
                break;
        }
    }
    @Override
    public void onGetApps(List<AppData> apps) {
        mIViewMain.onShowApps(apps);
    }
    @Override
    public void onGetRecommendApps(List<AppData> apps) {
        mIViewMain.onShowRecommend(apps);
    }
    public void getApps(){
        mModelMain.getApps();
    }
    public void getApps(String packageName) {
        mModelMain.getApps(packageName);
    }
}
