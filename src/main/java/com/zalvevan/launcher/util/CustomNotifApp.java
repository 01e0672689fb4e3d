/*
 * Value holder for one app entry with name, bitmap icon, launch intent, package name and
 * ShortcutInfo, all fixed in the constructor since there are no setters. The package name and
 * ShortcutInfo getters are package-private, so only code in this package can read them.
 */
package com.zalvevan.launcher.util;

import android.content.Intent;
import android.graphics.Bitmap;

import com.zalvevan.launcher.ShortcutInfo;

public class CustomNotifApp {

    private CharSequence mAppName;
    private Bitmap mAppIcon;
    private Intent mAppIntent;
    private String mPackageName;
    private ShortcutInfo mShortcutInfo;

    public CustomNotifApp(CharSequence name,String packageName, Bitmap icon, Intent intent, ShortcutInfo shortcutInfo) {
        mAppName = name;
        mPackageName = packageName;
        mAppIcon = icon;
        mAppIntent = intent;
        mShortcutInfo = shortcutInfo;
    }

    String getPackageName() {
        return mPackageName;
    }

    ShortcutInfo getShortcutInfo() {
        return mShortcutInfo;
    }

    public CharSequence getAppName() {
        return mAppName;
    }

    public Bitmap getAppIcon() {
        return mAppIcon;
    }

    public Intent getAppIntent() {
        return mAppIntent;
    }
}
