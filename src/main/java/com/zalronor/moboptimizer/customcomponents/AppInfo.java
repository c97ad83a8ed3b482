package com.zalronor.moboptimizer.customcomponents;

import android.graphics.drawable.Drawable;

/**
 * One app or APK file: its label, package name, version, icon and the path of its APK.
 */
public class AppInfo {
    private String name;
    private String apk;
    private String version;
    private Drawable icon;
    private String path;
    private boolean installed;

    public AppInfo(String name, String apk, String version, Drawable icon, String path) {
        this.name = name;
        this.apk = apk;
        this.version = version;
        this.icon = icon;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getAPK() {
        return apk;
    }

    public String getVersion() {
        return version;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPath() {
        return path;
    }

    public boolean getInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
