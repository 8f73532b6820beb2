package com.selrevik.aipont;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the utilities that have no context of their own.
 */
public class BaseApplication extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
