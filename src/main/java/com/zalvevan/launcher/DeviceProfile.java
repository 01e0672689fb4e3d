package com.zalvevan.launcher;

import android.content.Context;

import com.zalvevan.launcher.settings.SettingsProvider;

/**
 * Icon sizes of the home screen, the dock and the drawer, each the default size scaled by the
 * percentage stored in its setting.
 */
public class DeviceProfile {
    private final Context mContext;
    public int iconSizePx;
    public int hotseatIconSizePx;
    public int allAppsIconSizePx;

    public DeviceProfile(Context context) {
        mContext = context;
        updateIconSizes();
    }

    public void updateIconSizes() {
        int defaultSize = mContext.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        iconSizePx = defaultSize * SettingsProvider.getInt(mContext, "homescreen_icon_size", 100) / 100;
        hotseatIconSizePx = defaultSize * SettingsProvider.getDockIconSize(mContext) / 100;
        allAppsIconSizePx = defaultSize * SettingsProvider.getInt(mContext, "drawer_icon_size", 100) / 100;
    }
}
