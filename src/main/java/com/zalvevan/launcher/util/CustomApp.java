/*
 * Mutable bean for one user-added shortcut: name, icon string, launch intent, package name and
 * ShortcutInfo, each set through its own setter. AppAdapter draws and launches the icon from the
 * ShortcutInfo and uses the package name for the details and uninstall intents.
 */
package com.zalvevan.launcher.util;

import android.content.Intent;

import com.zalvevan.launcher.ShortcutInfo;

import java.io.Serializable;

public class CustomApp implements Serializable {

    private CharSequence mAppName;
    private String mAppIcon;
    private Intent mAppIntent;
    private String mPackageName;
    private ShortcutInfo mShortcutInfo;

    /**
     * Every field stays null until its setter runs.
     */
    public CustomApp() {
    }

    public void setAppName(CharSequence appName) {
        this.mAppName = appName;
    }

    public CharSequence getAppName() {
        return mAppName;
    }

    public void setAppIcon(String appIcon) {
        this.mAppIcon = appIcon;
    }

    public String getAppIcon() {
        return mAppIcon;
    }

    public void setAppIntent(Intent appIntent) {
        this.mAppIntent = appIntent;
    }

    public Intent getAppIntent() {
        return mAppIntent;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setShortcutInfo(ShortcutInfo shortcutInfo) {
        this.mShortcutInfo = shortcutInfo;
    }

    public ShortcutInfo getShortcutInfo() {
        return mShortcutInfo;
    }
}
