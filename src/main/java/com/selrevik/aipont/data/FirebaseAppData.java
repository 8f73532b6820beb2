/*
 * Serializable record of five strings per app entry: package name, display name, icon and banner
 * strings, and a download string, with plain getters and setters. Every field is a String, so the
 * whole object passes through Java serialization. AppData's third constructor accepts the same
 * five values in the same order.
 */
package com.selrevik.aipont.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure; adding,
 * removing or renaming members changes it and stops older serialized instances from being read
 * back.
 */
public class FirebaseAppData implements Serializable {

    private String packageName;
    private String appName;
    private String strIcon;
    private String strBanner;
    private String download;

    public FirebaseAppData(String packageName, String appName, String strIcon, String strBanner, String download) {
        this.packageName = packageName;
        this.appName = appName;
        this.strIcon = strIcon;
        this.strBanner = strBanner;
        this.download = download;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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
}
