/*
 * Reads three gradient colours from SettingsProvider, building each key as a prefix plus a fixed
 * suffix, so the same code serves the top card and the dock.
 */
package com.zalvevan.launcher.topwidget;

import android.content.Context;

import com.zalvevan.launcher.settings.SettingsProvider;

/**
 * Colors of the top card's gradient background, as set on the top card settings screen, and of
 * the dock's, whose keys start with "hotseat" instead.
 */
public class BackgroundColorHelper {

    /** Start, center and end colors, with the same defaults as the settings screen. */
    public static int[] getBackgroundColors(Context context) {
        return getBackgroundColors(context, "top_widget_card");
    }

    /**
     * For "hotseat" the first key is "hotseat_start_background_color"; start and end default to 0
     * (transparent) and the center to opaque black.
     */
    public static int[] getBackgroundColors(Context context, String prefix) {
        return new int[]{
                SettingsProvider.getInt(context, prefix + "_start_background_color", 0),
                SettingsProvider.getInt(context, prefix + "_center_background_color", 0xFF000000),
                SettingsProvider.getInt(context, prefix + "_end_background_color", 0)
        };
    }
}
