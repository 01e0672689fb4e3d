/*
 * Looks up replacement icons for launcher activities in an installed icon-pack package. A map from
 * component-name strings to IconInfo, supplied to the constructor, drives getIcon, which tries a
 * day-of-month calendar drawable first and falls back to the plain drawable name. getDrawable
 * loads either one by name from the pack's resources.
 */
package com.zalvevan.launcher.icons;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;

import com.zalvevan.launcher.FastBitmapDrawable;

import java.util.List;
import java.util.Map;

public class IconPack {

    private Context mContext;

    private String mPackageName;

    private Map<String, IconPackHelper.IconInfo> mIcons = new ArrayMap<>();

    private final List<String> mCalendars;

    public IconPack(Context context, Map<String, IconPackHelper.IconInfo> icons, String packageName, List<String> calendars) {
        mIcons = icons;
        mPackageName = packageName;
        mContext = context;
        mCalendars = calendars;
    }

    public Drawable getIcon(LauncherActivityInfo info) {
        Drawable result = null;
        // Keys must match ComponentName.toString(), the form ComponentInfo{package/class}; a
        // missing key gives null.
        IconPackHelper.IconInfo iconInfo = mIcons.get(info.getComponentName().toString());
        // Calendar icons are named by a prefix followed by the day of the month
        if(iconInfo != null && iconInfo.prefix != null) {
            // For example prefix "cal_" with dayOfMonth() returning 14 looks up "cal_15"; if that
            // drawable is missing, the plain drawable is tried.
            String drawableName = iconInfo.prefix + (CyanideIconProvider.dayOfMonth() + 1);
            result = getDrawable(drawableName);
            if (result != null) return result;
        }
        if(iconInfo != null && iconInfo.drawable != null)
            result = getDrawable(iconInfo.drawable);
        return result;
    }

    /**
     * Any failure, such as the pack not being installed, gives null rather than an exception, and
     * an unknown name yields id 0, which also gives null.
     */
    private Drawable getDrawable(String drawable)  {
        try {
            Resources resources = mContext.getPackageManager().getResourcesForApplication(mPackageName);
            int id = resources.getIdentifier(drawable, "drawable", mPackageName);
            if (id != 0) {
                Bitmap b = BitmapFactory.decodeResource(resources, id);
                return new FastBitmapDrawable(b);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public List<String> getCalendars() {
        return mCalendars;
    }
}
