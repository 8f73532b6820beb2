/*
 * Caches the default display's metrics in a lazily created singleton and exposes pixel size,
 * density, and a density-independent size derived from them. The metrics are read only once, in
 * the constructor, so later display changes are not reflected.
 */
package com.selrevik.aipont.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selrevik.aipont.BaseApplication;

public class WindowUtil {
    private static DisplayMetrics mDisplayMetrics;
    private static WindowUtil mWindowUtil;

    private WindowUtil() {
        mDisplayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) BaseApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    public static WindowUtil getInstance() {
        if (mWindowUtil == null) {
            synchronized (WindowUtil.class) {
                if (mWindowUtil == null) {
                    mWindowUtil = new WindowUtil();
                }
            }
        }
        return mWindowUtil;
    }

    public int getWidth() {
        return mDisplayMetrics.widthPixels;
    }

    public int getHeight() {
        return mDisplayMetrics.heightPixels;
    }

    public float getDensity() {
        return mDisplayMetrics.density;
    }

    public int getDensityDpi() {
        return mDisplayMetrics.densityDpi;
    }

    /**
     * Pixels divided by density, truncated to an int; for example, 1920 px at density 2.0 gives
     * 960.
     */
    public int getScreenWidth() {
        return (int) (getWidth() / getDensity());
    }

    public int getScreenHeight() {
        return (int) (getHeight() / getDensity());
    }
}
