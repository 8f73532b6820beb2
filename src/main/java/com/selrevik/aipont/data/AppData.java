/*
 * Mutable holder for one app entry. It carries either a component (package plus activity class)
 * with optional Drawable images, or a remote form with string icon, banner and download values.
 * Each constructor starts with install state false and progress 0; setters then update any field.
 */
package com.selrevik.aipont.data;

import android.graphics.drawable.Drawable;

public class AppData {

    private String packageName;
    private String className;
    private String appName;
    private Drawable icon;
    private Drawable banner;
    /**
     * String forms of the images, set only by the third constructor or the setters; in that case
     * the Drawable fields stay null.
     */
    private String strIcon;
    private String strBanner;
    private String download;
    /**
     * Every constructor sets this to false and progress to 0, the same as Java's defaults for
     * these types; only the setters change them afterwards.
     */
    private boolean isInstall;
    private int progress;

    /**
     * appName, images and download stay null; only the component is known.
     */
    public AppData(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;

        isInstall = false;
        progress = 0;
    }

    public AppData(String packageName, String className, String appName, Drawable icon, Drawable banner) {
        this.packageName = packageName;
        this.className = className;
        this.appName = appName;
        this.icon = icon;
        this.banner = banner;

        isInstall = false;
        progress = 0;
    }

    /**
     * Takes the same five values, in the same order, as FirebaseAppData's constructor; className
     * stays null.
     */
    public AppData(String packageName, String appName, String strIcon, String strBanner, String download) {
        this.packageName = packageName;
        this.appName = appName;
        this.strIcon = strIcon;
        this.strBanner = strBanner;
        this.download = download;

        isInstall = false;
        progress = 0;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getBanner() {
        return banner;
    }

    public void setBanner(Drawable banner) {
        this.banner = banner;
    }

    public String getStrIcon() {
        return strIcon;
    }

    public void setStrIcon(String strIcon) {
        this.strIcon = strIcon;
    }

    public String getStrBanner() {
        return strBanner;
    }

    public void setStrBanner(String strBanner) {
        this.strBanner = strBanner;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public boolean isInstall() {
        return isInstall;
    }

    /**
     * The setter is named setInstall while the getter is isInstall(), matching the bean pattern
     * for a boolean property called install.
     */
    public void setInstall(boolean install) {
        isInstall = install;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
