package com.zalvevan.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Process;

import com.zalvevan.launcher.compat.LauncherActivityInfoCompat;
import com.zalvevan.launcher.graphics.LauncherIcons;
import com.zalvevan.launcher.icons.IconPack;
import com.zalvevan.launcher.icons.IconPackHelper;
import com.zalvevan.launcher.settings.SettingsConstants;
import com.zalvevan.launcher.settings.SettingsProvider;

import java.util.HashMap;

/**
 * Loads app icons, from the chosen icon pack where it has one, and keeps them by component, so
 * each is drawn once.
 */
public class IconCache {
    private final Context mContext;
    private final HashMap<String, Bitmap> mCache = new HashMap<>();

    public IconCache(Context context) {
        mContext = context;
    }

    public Drawable getFullResIcon(ActivityInfo info) {
        Drawable icon = IconPackHelper.getIcon(mContext,
                new ComponentName(info.packageName, info.name), Process.myUserHandle());
        return icon != null ? icon : info.loadIcon(mContext.getPackageManager());
    }

    public synchronized Bitmap getIcon(LauncherActivityInfoCompat info) {
        // Keyed by the chosen pack too, so choosing another pack draws the icons again
        String key = SettingsProvider.getString(mContext, SettingsConstants.APP_ICON_PACK, "")
                + "/" + info.getComponentName().flattenToString();
        Bitmap icon = mCache.get(key);
        if (icon == null) {
            icon = LauncherIcons.createBadgedIconBitmap(getFullResIcon(info.getActivityInfo()),
                    info.getUser(), mContext);
            // A pack's calendar icon follows the date, so it is drawn anew each time
            IconPack pack = IconPackHelper.getIconPack(mContext);
            if (pack == null || !pack.getCalendars().contains(info.getComponentName().toString())) {
                mCache.put(key, icon);
            }
        }
        return icon;
    }

}
