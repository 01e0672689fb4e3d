package com.zalvevan.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zalvevan.launcher.compat.LauncherActivityInfoCompat;

/**
 * An installed app that has a launcher activity.
 */
public class AppInfo extends ItemInfo {
    public ComponentName componentName;
    public Bitmap iconBitmap;

    public AppInfo(LauncherActivityInfoCompat info, Context context) {
        componentName = info.getComponentName();
        title = info.getLabel();
        user = info.getUser();
        intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * Same app of the same user.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AppInfo && componentName.equals(((AppInfo) o).componentName)
                && user.equals(((AppInfo) o).user);
    }

    @Override
    public int hashCode() {
        return componentName.hashCode();
    }
}
