package com.selrevik.aipont.utils;

import android.util.Log;

/**
 * Logs a message under one tag, after the class and method that wrote it.
 */
public class LogUtil {
    private static final String TAG = "aipont";

    public static void i(String msg) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        Log.i(TAG, className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName() + ": " + msg);
    }
}
