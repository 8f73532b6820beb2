/*
 * Test helpers that put the Robolectric device into a known state and drive the home screen. reset
 * clears the app's static singletons and the EventBus default instance through reflection, and
 * makes AsyncTask work run inline. installApp and addActivity register packages and MAIN
 * activities with the shadow package manager. startHome launches ChannelMainActivity and drains
 * the main looper. Tests call reset first, before installing apps or starting the home screen, so
 * nothing from an earlier test leaks in; idle and idleUntil then drive any work queued on the main
 * thread.
 */
package com.selrevik.aipont;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.selrevik.aipont.activity.ChannelMainActivity;
import com.selrevik.aipont.utils.SharedUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: apps on the device, a fresh app state, and the home screen started
 * as Android starts it.
 */
public final class Device {
    /**
     * Category that TV launcher activities declare; tests pass it, or Intent.CATEGORY_LAUNCHER, as
     * the category of the MAIN filter that addActivity builds.
     */
    public static final String LEANBACK_LAUNCHER = "android.intent.category.LEANBACK_LAUNCHER";

    /**
     * Only static helpers; no instances.
     */
    private Device() {
    }

    /**
     * Forgets what the app's singletons and the event bus kept from an earlier test, and runs
     * AsyncTask work on the calling thread.
     */
    public static void reset() throws ReflectiveOperationException {
        // Each entry is "class#field". Names that start with "org." are full class names, and the
        // others are relative to the app's package.
        for (String name : new String[]{"utils.SharedUtil#mSharedUtil", "utils.WindowUtil#mWindowUtil",
                "utils.ApkDownLoadManager#instance", "utils.MacAndNetUtil#instance", "utils.InstallApkManager#instance",
                "org.greenrobot.eventbus.EventBus#defaultInstance"}) {
            String[] parts = name.split("#");
            // For example "utils.SharedUtil" becomes "com.selrevik.aipont.utils.SharedUtil", while
            // the EventBus entry is used as written.
            String className = parts[0].startsWith("org.") ? parts[0] : "com.selrevik.aipont." + parts[0];
            // getDeclaredField finds only a field declared in that exact class; a renamed field
            // makes this throw, and reset passes the exception up to the test.
            Field field = Class.forName(className).getDeclaredField(parts[1]);
            field.setAccessible(true);
            // A null target works only for static fields, so each listed field is a static
            // instance holder that is set back to null.
            field.set(null, null);
        }
        // AsyncTask background work now runs synchronously on the thread that executes it, so
        // loads finish before the next idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Uses the default activity class name, so "com.a" gets "com.a.MainActivity".
     */
    public static ApplicationInfo installApp(String packageName, String label, String category, boolean system) {
        return installApp(packageName, packageName + ".MainActivity", label, category, system);
    }

    /**
     * The label goes into nonLocalizedLabel, which loadLabel returns without resources. A system
     * app gets FLAG_SYSTEM and any other app gets no flags. The returned ApplicationInfo is the
     * one that was installed.
     */
    public static ApplicationInfo installApp(String packageName, String className, String label, String category, boolean system) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // Installs the package first, then adds its activity under that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        addActivity(packageName, className, category);
        return packageInfo.applicationInfo;
    }

    /**
     * Adds an activity that answers MAIN in this category to an installed package.
     */
    public static void addActivity(String packageName, String className, String category) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName componentName = new ComponentName(packageName, className);
        // The IfNotPresent call keeps a single activity for a component when the method runs
        // twice, but each call still adds another filter.
        packageManager.addActivityIfNotPresent(componentName);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        packageManager.addIntentFilterForActivity(componentName, filter);
    }

    /**
     * setup() runs the activity through create, start and resume. The idle that follows runs work
     * the activity posted while starting, so the grid is filled by the time this returns.
     */
    public static ActivityController<ChannelMainActivity> startHome() {
        ActivityController<ChannelMainActivity> controller =
                Robolectric.buildActivity(ChannelMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        return controller;
    }

    /**
     * Runs the main looper's tasks that are due now.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for work that other threads hand to it.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds. The condition is checked before the first sleep, so a
        // condition that is already true returns at once without idling; otherwise the looper is
        // idled every 20 ms until the condition holds or the deadline throws.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Shorthand for the app's SharedUtil singleton. After reset, this is a fresh instance.
     */
    public static SharedUtil shared() {
        return SharedUtil.getInstance();
    }
}
