/*
 * Wraps an Android PackageManager to query installed packages and apps, write component lists and
 * application fields to the log, and launch uninstall or store-page activities. Instance methods
 * use the manager taken from the constructor's context, while the static helpers look one up
 * through BaseApplication's context on each call. getInstalledApps builds the list of launchable
 * apps: it merges launcher-activity query results by package, drops this app and the entries of
 * mIgnoreList, and sorts by label. Lookup failures are caught inside each method and turned into
 * null, 0, false or a printed stack trace rather than thrown to the caller.
 */
package com.selrevik.aipont.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.selrevik.aipont.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PackageUtil {
    private static final String TAG = "PackageUtil";
    /**
     * Taken once in the constructor; every instance query goes through this manager.
     */
    private PackageManager mPackageManager;
    /**
     * Filled by getNativeIgnoreList with one entry per non-empty line of the file it reads;
     * entries are only ever appended, never cleared.
     */
    private final List<String> mNativeIgnoreList = new ArrayList<>();
    /**
     * Package names that getInstalledApps removes from its result, matched by exact string
     * equality.
     */
    private String[] mIgnoreList = {
            "com.google.android.tv.remote.service",
            "com.mstar.android.tv.disclaimercustomization",
            "com.changhong.factory",
            "com.mediatek.wwtv.setupwizard",
            "com.mstar.netflixobserver",
            "com.mediatek.tv.service",
            "com.mediatek.cts",
            "com.android.traceur",
            "com.android.documentsui"
    };

    public PackageUtil(Context context) {
        mPackageManager = context.getPackageManager();
    }

    /**
     * GET_UNINSTALLED_PACKAGES also returns packages that were removed but kept their data, so
     * entries may have no runnable app.
     */
    public List<PackageInfo> getInstalledPackages() {
        return mPackageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
    }

    /**
     * Returns the package's info fetched with meta-data, or null after printing the stack trace
     * when the package is not installed.
     */
    public PackageInfo getPackageInfo(String packageName) {
        try {
            return mPackageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Logs each declared activity's class name and then a separator line; nothing is returned. The
     * activities array is null when the package declares none, hence the check, and a missing
     * package only prints a stack trace.
     */
    public void getActivities(String packageName) {
        try {
            PackageInfo info = mPackageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    Log.i(TAG, "getActivities:activity " + activity.name);
                }
            }
            Log.i(TAG, "getActivities: ==================");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as getActivities, applied to the content providers requested with
     * GET_PROVIDERS.
     */
    public void getProviders(String packageName) {
        try {
            PackageInfo info = mPackageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    Log.i(TAG, "getProviders: provider " + provider.name);
                }
            }
            Log.i(TAG, "getProviders: ================");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as getActivities, applied to the services requested with GET_SERVICES.
     */
    public void getServices(String packageName) {
        try {
            PackageInfo info = mPackageManager.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    Log.i(TAG, "getServices: service " + service.name);
                }
            }
            Log.i(TAG, "getServices: ================");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as getActivities; receivers are described by ActivityInfo entries, just like
     * activities.
     */
    public void getReceivers(String packageName) {
        try {
            PackageInfo info = mPackageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
            if (info.receivers != null) {
                for (ActivityInfo receiver : info.receivers) {
                    Log.i(TAG, "getReceivers: receive " + receiver.name);
                }
            }
            Log.i(TAG, "getReceivers: ================");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the permissions the package itself defines (PackageInfo.permissions), not the ones it
     * requests.
     */
    public void getPermissions(String packageName) {
        try {
            PackageInfo info = mPackageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info.permissions != null) {
                for (PermissionInfo permission : info.permissions) {
                    Log.i(TAG, "getPermissions: permission " + permission.name);
                }
            }
            Log.i(TAG, "getPermissions: ================");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The manager's list is sorted in place by each app's label, which DisplayNameComparator loads
     * through the same manager.
     */
    public List<ApplicationInfo> getInstalledApplications() {
        List<ApplicationInfo> list = mPackageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        Collections.sort(list, new ApplicationInfo.DisplayNameComparator(mPackageManager));
        return list;
    }

    /**
     * Logs a fixed set of ApplicationInfo fields and then a separator. NameNotFoundException and
     * NoSuchFieldError are both caught and only printed.
     */
    public void getApplicationInfo(String packageName) {
        try {
            PackageInfo info = mPackageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            ApplicationInfo ai = info.applicationInfo;
            if (ai != null) {
                Log.i(TAG, "getApplicationInfo: backupAgentName " + ai.backupAgentName);
                Log.i(TAG, "getApplicationInfo: className " + ai.className);
                Log.i(TAG, "getApplicationInfo: dataDir " + ai.dataDir);
                Log.i(TAG, "getApplicationInfo: manageSpaceActivityName " + ai.manageSpaceActivityName);
                Log.i(TAG, "getApplicationInfo: name " + ai.name);
                Log.i(TAG, "getApplicationInfo: nativeLibraryDir " + ai.nativeLibraryDir);
                Log.i(TAG, "getApplicationInfo: packageName " + ai.packageName);
                Log.i(TAG, "getApplicationInfo: permission " + ai.permission);
                Log.i(TAG, "getApplicationInfo: processName " + ai.processName);
                Log.i(TAG, "getApplicationInfo: icon " + ai.icon);
                Log.i(TAG, "getApplicationInfo: metaData " + ai.metaData);
            }
            Log.i(TAG, "getApplicationInfo: ================");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the integer versionCode, or 0 when the package is missing or the lookup throws one
     * of the caught errors.
     */
    public int getVersionCode(String packageName) {
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads a fixed file line by line into mNativeIgnoreList and skips empty lines. If the path is
     * not a regular file, only a message is logged. Any exception thrown while opening or reading
     * the file is caught and logged.
     */
    private void getNativeIgnoreList() {
        try {
            File privIgnoreListFile = new File("/chperm/preapp/remove_in_applist");
            if (privIgnoreListFile.isFile() && privIgnoreListFile.exists()) {
                InputStreamReader reader = new InputStreamReader(new FileInputStream(privIgnoreListFile));
                BufferedReader bufferedReader = new BufferedReader(reader);
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    Log.v(TAG, "mNativeIgnoreList line = " + line);
                    if (line.length() > 0) {
                        mNativeIgnoreList.add(line);
                    }
                }
                // Closing the InputStreamReader also closes the FileInputStream it wraps.
                reader.close();
            } else {
                Log.v(TAG, "remove_in_applist is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "chperm/preapp/remove_in_applist not exist or can not open");
            e.printStackTrace();
        }
    }

    /**
     * Builds the list of launchable activities. On Lollipop and later, the leanback launcher
     * category is queried before the plain launcher category. A package that has both kinds of
     * activity therefore keeps its leanback entry.
     */
    public List<ResolveInfo> getInstalledApps() {
        String[] categories;
        List<ResolveInfo> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            categories = new String[]{"android.intent.category.LEANBACK_LAUNCHER", Intent.CATEGORY_LAUNCHER};
        } else {
            categories = new String[]{Intent.CATEGORY_LAUNCHER};
        }

        for (String category : categories) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(category);

            List<ResolveInfo> apps = mPackageManager.queryIntentActivities(mainIntent, PackageManager.GET_SIGNATURES);
            // While the list is still empty, a category's results go in whole, so several
            // activities of one package from the same query are all kept. Only the results of
            // later categories are filtered against the packages already listed.
            if (list.size() > 0) {
                // Add only apps whose package is not already in the list
                for (ResolveInfo app : apps) {
                    String packageName = app.activityInfo.packageName;
                    boolean isListed = false;

                    // This is a linear scan over everything gathered so far, so merging takes time
                    // proportional to the product of the two list sizes.
                    for (ResolveInfo t : list) {
                        if (t.activityInfo.packageName.equals(packageName)) {
                            isListed = true;
                            break;
                        }
                    }
                    if (!isListed) {
                        list.add(app);
                    }
                }
            } else {
                list.addAll(apps);
            }
        }

        if (list.size() > 0) {
            // Drop this app itself and the ignored packages
            for (int i = 0; i < list.size(); i++) {
                ResolveInfo app = list.get(i);
                String packageName = app.activityInfo.packageName;

                // This app's own package is removed without consulting mIgnoreList.
                if (!"com.selrevik.aipont".equals(packageName)) {
                    for (String pkg : mIgnoreList) {
                        if (packageName.equals(pkg)) {
                            // Removing an element shifts the next one into index i, so i is
                            // stepped back to re-examine that slot. For example, with [A, B, C]
                            // and B ignored at i = 1, the list becomes [A, C]; i drops to 0, and
                            // the loop's i++ then checks C at index 1.
                            list.remove(app);
                            i--;
                            break;
                        }
                    }
                } else {
                    list.remove(app);
                    i--;
                }
            }
        }

        // Sorts by the label the manager resolves for each entry, after all removals are done.
        Collections.sort(list, new ResolveInfo.DisplayNameComparator(mPackageManager));

        return list;
    }

    /**
     * Banners need API level 20 (KITKAT_WATCH). Below that level, or when the package is not
     * found, null is returned.
     */
    public Drawable getAppBanner(String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                return mPackageManager.getApplicationBanner(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Static helper that uses the application context. It returns true when the manager knows the
     * package, and false after printing the stack trace otherwise.
     */
    public static boolean isPackageExist(String packageName) {
        try {
            BaseApplication.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reports whether FLAG_SYSTEM is set on the package's ApplicationInfo; an unknown package
     * yields false.
     */
    public static boolean isSystemApp(String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = BaseApplication.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }
    }

    /**
     * Opens a fixed uninstaller component with a package: URI. FLAG_ACTIVITY_NEW_TASK is required
     * because the activity is started from the application context rather than from an activity.
     * If the component is absent on the device, the exception is caught and only logged.
     */
    public static void uninstallApp(String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent();
        uninstallIntent.setData(packageURI);
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        uninstallIntent.setComponent(new ComponentName("com.google.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity"));
        try {
            BaseApplication.getContext().startActivity(uninstallIntent);
        } catch (Exception e) {
            LogUtil.i("e: " + e);
        }
    }

    /**
     * Opens the details page for the package through whichever app handles the market: scheme.
     * With no such handler, the exception is caught and only logged.
     */
    public static void toAppStore(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            BaseApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            LogUtil.i("e: " + e);
        }
    }
}
