package com.selrevik.aipont.channel.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.selrevik.aipont.utils.PackageUtil;

/**
 * Opens a partner app's page in an app store.
 */
public class startapp {
    private static final String TAG = "startapp";

    public static boolean isAppInstalled(Context context, String packageName) {
        return PackageUtil.isPackageExist(packageName);
    }

    /**
     * Opens the details page of packageName in the store app marketPackageName. If that store is
     * not installed, the start fails and is only logged.
     */
    public static void goAppShop(Context context, String packageName, String marketPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage(marketPackageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "goAppShop: " + e);
        }
    }
}
