/*
 * Reacts to package added, removed and replaced broadcasts by extracting the package name and
 * posting MainEvent code 4, which PresenterMain handles as a reload. Added broadcasts additionally
 * post code 6.
 */
package com.selrevik.aipont.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrevik.aipont.data.MainEvent;
import com.selrevik.aipont.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("");
        if("android.intent.action.PACKAGE_ADDED".equals(intent.getAction()) ||
                "android.intent.action.PACKAGE_REMOVED".equals(intent.getAction()) ||
                "android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())){
            String packageName = null;
            try {
                String dataString = intent.getDataString();
                if(dataString != null){
                    // The data string has the form "package:com.example.app"; element 1 of the
                    // split is "com.example.app". Data with no colon throws, and the exception is
                    // logged and packageName stays null.
                    packageName = dataString.split(":")[1];
                }
            } catch (Exception e){
                LogUtil.i("e: " + e);
            }
            LogUtil.i("packageName: " +packageName);
            // Posted even when the name could not be read. A null name makes the presenter do a
            // plain reload.
            EventBus.getDefault().post(new MainEvent<>(4, packageName));
        }
        // PACKAGE_ADDED also posts code 6 with the package name.
        // AppDownLoadService treats this as an install success.
        if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
            // Reads the name from the data URI directly rather than from the packageName parsed
            // above.
            EventBus.getDefault().post(new MainEvent<>(6, intent.getData().getSchemeSpecificPart()));
        }
    }
}
