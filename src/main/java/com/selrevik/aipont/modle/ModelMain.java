/*
 * Loads the launchable apps installed on the device, orders them by a saved sort list, and hands
 * them to the presenter; it may also build a list of recommended apps from a cached list. The
 * constructor checks a stored timestamp. If the last refresh was less than 24 hours ago it marks
 * the data as cached and stops there. Otherwise it stamps the current time and reads brand and
 * country settings. getApps() starts a background task: doInBackground builds and sorts the list,
 * and onPostExecute delivers the apps and then, only in the cached case, the recommendations that
 * are not already installed.
 */
package com.selrevik.aipont.modle;

import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.selrevik.aipont.BaseApplication;
import com.selrevik.aipont.R;
import com.selrevik.aipont.data.AppData;
import com.selrevik.aipont.data.FirebaseAppData;
import com.selrevik.aipont.data.SortAppData;
import com.selrevik.aipont.presenter.IPresenterMain;
import com.selrevik.aipont.utils.LogUtil;
import com.selrevik.aipont.utils.PackageUtil;
import com.selrevik.aipont.utils.SharedUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ModelMain {
    private IPresenterMain mIPresenterMain;
    private List<AppData> mAppDataInstalled;
    private List<AppData> mAppDataListRecommend;
    private PackageUtil mPackageUtil;
    private String mStrCountryCode;
    private String mBrandPath;
    private SharedUtil mSharedUtil;
    /**
     * Set only by the constructor. onPostExecute rebuilds and delivers recommendations only while
     * this is true.
     */
    private boolean mIsCacheData = false;
    /**
     * 24 hours in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long TIME_INTERVAL = 24 * 60 * 60 * 1000;
    private static final String DEFAULT = "default";

    public ModelMain(IPresenterMain iPresenterMain) {
        mIPresenterMain = iPresenterMain;
        mAppDataInstalled = new ArrayList<>();
        mAppDataListRecommend = new ArrayList<>();
        mPackageUtil = new PackageUtil(BaseApplication.getContext());
        mSharedUtil = SharedUtil.getInstance();
        long now = System.currentTimeMillis();
        // Example: a stamp taken 10 hours ago gives 36,000,000 < 86,400,000, so the cache path
        // returns early without touching the stamp, and the 24-hour window keeps counting from the
        // last full refresh. An older stamp is replaced with now.
        if(now - mSharedUtil.getFirebaseTime() < TIME_INTERVAL){
            mIsCacheData = true;
            return;
        } else {
            mSharedUtil.setFirebaseTime(now);
        }

        String brand = Build.BRAND;
        String countryCode = BaseApplication.getContext().getResources().getConfiguration().locale.getCountry();
        // Read from the global system settings under "chcountry". The result can be null and is
        // only logged here.
        mStrCountryCode = Settings.Global.getString(BaseApplication.getContext().getContentResolver(), "chcountry");
        LogUtil.i("brand: " + brand);
        LogUtil.i("countryCode: " + mStrCountryCode);
        LogUtil.i("country: " + countryCode);
        // Ensures String.format gets an empty brand rather than the text "null" when the platform
        // brand is missing.
        if(brand == null){
            brand ="";
        }
        mBrandPath = String.format(BaseApplication.getContext().getString(R.string.fire_base_brand), brand);
    }

    /**
     * Returns at once. The result reaches mIPresenterMain on the main thread, through onGetApps
     * and possibly onGetRecommendApps, when the task finishes.
     */
    public void getApps(){
        new GetAppsAsyncTask(this).execute();
    }

    /**
     * Drops the first cached recommendation whose package name matches, writes the list back even
     * when it was null or empty, then reloads. A package that was just installed therefore no
     * longer appears as a recommendation.
     */
    public void getApps(String packageName) {
        List<FirebaseAppData> firebaseAppDataList = mSharedUtil.getFirebaseAppDataList();
        if (firebaseAppDataList!=null && !firebaseAppDataList.isEmpty()) {
            for (int i = 0; i < firebaseAppDataList.size(); i++) {
                String cachedPackageName = firebaseAppDataList.get(i).getPackageName();
                if(packageName.equals(cachedPackageName)){
                    firebaseAppDataList.remove(i);
                    break;
                }
            }
        }
        mSharedUtil.setFirebaseAppDataList(firebaseAppDataList);
        getApps();
    }

    /**
     * Static and holding only a WeakReference, so a pending task does not keep ModelMain alive. If
     * the model has been collected, doInBackground returns null and onPostExecute exits before
     * calling the presenter.
     */
    private static class GetAppsAsyncTask extends AsyncTask<Integer, Integer, List<AppData>> {
        private final WeakReference<ModelMain> weakModelMain;
        GetAppsAsyncTask(ModelMain modelMain){
            weakModelMain = new WeakReference<>(modelMain);
        }
        @Override
        protected List<AppData> doInBackground(Integer... integers) {
            ModelMain modelMain = weakModelMain.get();
            if (modelMain == null) {
                return null;
            }
            // The same list instance is cleared and refilled on every run. The else branch below
            // returns this field itself, not a copy.
            modelMain.mAppDataInstalled.clear();
            List<ResolveInfo> apps = modelMain.mPackageUtil.getInstalledApps();
            for(ResolveInfo app : apps){
                String packageName = app.activityInfo.packageName;
                String className = app.activityInfo.name;
                PackageInfo packageInfo = modelMain.mPackageUtil.getPackageInfo(packageName);
                // Apps whose PackageInfo cannot be obtained are left out of the list entirely.
                if(packageInfo == null){
                    continue;
                }
                Drawable banner = null;
                //api 21
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    banner = packageInfo.applicationInfo.loadBanner(BaseApplication.getContext().getPackageManager());
                    if (banner == null) {
                        banner = modelMain.mPackageUtil.getAppBanner(packageName);
                    }
                    if (banner == null) {
                        banner = app.loadIcon(BaseApplication.getContext().getPackageManager());
                    }
                    if (packageName.equals("com.google.android.play.games")) {
                        banner = BaseApplication.getContext().getDrawable(R.drawable.banner_play_games);
                    }
                }
                Drawable icon = packageInfo.applicationInfo.loadIcon(BaseApplication.getContext().getPackageManager());
                String appName = packageInfo.applicationInfo.loadLabel(BaseApplication.getContext().getPackageManager()).toString();
                LogUtil.i("packageName: " + packageName + "\t,appName: " + appName + "\t,icon: " + icon + "\t,banner: " + banner);
                AppData appData = new AppData(packageName, className, appName, icon, banner);
                modelMain.mAppDataInstalled.add(appData);
            }
            // A missing saved order is replaced by the defaults and read again. The result can
            // still be null or empty, and the check below handles that.
            List<SortAppData>  sortAppDataList = SharedUtil.getInstance().getSortAppDataList("key.app.data.list");
            if (sortAppDataList == null) {
                SharedUtil.getInstance().setDefaultSortAppDataList();
                sortAppDataList = SharedUtil.getInstance().getSortAppDataList("key.app.data.list");
            }
            // Saved entries come first in saved order, then every remaining installed app in
            // install order. Example: saved [B, A] with installed [A, B, C] gives [B, A, C]. A
            // saved entry with no installed match is skipped.
            if(sortAppDataList != null && !sortAppDataList.isEmpty() && !modelMain.mAppDataInstalled.isEmpty()){
                List<AppData> appDataList = new ArrayList<>();
                for(SortAppData sortAppData : sortAppDataList){
                    for(AppData appData : modelMain.mAppDataInstalled){
                        // A saved entry with a null package or class name throws here. The
                        // exception is logged and matching continues with the next installed app.
                        try {
                            if(sortAppData.getPackageName().equals(appData.getPackageName()) && sortAppData.getClassName().equals(appData.getClassName())){
                                appDataList.add(appData);
                                break;
                            }
                        } catch (NullPointerException e){
                            LogUtil.i("e: " + e);
                        }
                    }
                }
                for(AppData appData:modelMain.mAppDataInstalled){
                    // The list holds the same AppData instances added above, so an app already
                    // placed by the saved order is not added twice.
                    if(!appDataList.contains(appData)){
                        appDataList.add(appData);
                    }
                }
                return appDataList;
            } else {
                // Used when there is no saved order or nothing is installed: the apps keep the
                // order returned by getInstalledApps.
                return modelMain.mAppDataInstalled;
            }
        }

        @Override
        protected void onPostExecute(List<AppData> apps) {
            ModelMain modelMain = weakModelMain.get();
            super.onPostExecute(apps);
            if (modelMain == null) {
                return;
            }
            // The installed list is delivered on every run, before any recommendation work.
            modelMain.mIPresenterMain.onGetApps(apps);
            //update apps recommend
            modelMain.mAppDataListRecommend.clear();
            // Recommendations are rebuilt from the stored cached list only inside the 24-hour
            // window. Outside it, onGetRecommendApps is not called.
            if(modelMain.mIsCacheData) {
                List<FirebaseAppData> firebaseAppDataList = modelMain.mSharedUtil.getFirebaseAppDataList();
                if(firebaseAppDataList!=null && firebaseAppDataList.size()>0) {
                    for (FirebaseAppData appData : firebaseAppDataList) {
                        boolean notAdd = false;
                        // With no installed apps, every cached entry is recommended.
                        if (!(modelMain.mAppDataInstalled.size() > 0)) {
                            notAdd = false;
                        } else {
                            for (AppData appData1 : modelMain.mAppDataInstalled) {
                                if (appData1.getPackageName().equals(appData.getPackageName())) {
                                    notAdd = true;
                                    LogUtil.i("not add: " + appData.getPackageName());
                                    break;
                                }
                            }
                        }
                        if (notAdd) {
                            continue;
                        }
                        // Recommendations use the five-argument AppData constructor, which carries
                        // icon and banner strings plus download data instead of drawables.
                        modelMain.mAppDataListRecommend.add(new AppData(appData.getPackageName(), appData.getAppName(), appData.getStrIcon(), appData.getStrBanner(),appData.getDownload()));
                    }
                }
                modelMain.mIPresenterMain.onGetRecommendApps(modelMain.mAppDataListRecommend);
            }
        }
    }
}
