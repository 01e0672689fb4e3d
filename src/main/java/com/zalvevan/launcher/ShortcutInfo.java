/*
 * An app shortcut built from a launcher activity: the AppInfo base is set up from that activity,
 * and the activity is kept so that updateIcon can refresh the inherited icon bitmap from the icon
 * cache.
 */
package com.zalvevan.launcher;

import android.content.Context;

import com.zalvevan.launcher.compat.LauncherActivityInfoCompat;

/**
 * An app placed as a shortcut (quick-app bar, folders, the shortcut notification).
 */
public class ShortcutInfo extends AppInfo {
    private final LauncherActivityInfoCompat mActivityInfo;

    public ShortcutInfo(LauncherActivityInfoCompat info, Context context) {
        super(info, context);
        mActivityInfo = info;
    }

    public static ShortcutInfo fromActivityInfo(LauncherActivityInfoCompat info, Context context) {
        return new ShortcutInfo(info, context);
    }

    public void updateIcon(Context context, IconCache iconCache, boolean useLowResIcon) {
        iconBitmap = iconCache.getIcon(mActivityInfo);
    }
}
