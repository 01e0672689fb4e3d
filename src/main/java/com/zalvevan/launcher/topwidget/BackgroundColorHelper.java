package com.zalvevan.launcher.topwidget;

import android.content.Context;

import com.zalvevan.launcher.settings.SettingsProvider;

/**
 * Colors of the top card's gradient background, as set on the top card settings screen.
 */
public class BackgroundColorHelper {

    /** Start, center and end colors, with the same defaults as the settings screen. */
    public static int[] getBackgroundColors(Context context) {
        return new int[]{
                SettingsProvider.getInt(context, "top_widget_card_start_background_color", 0),
                SettingsProvider.getInt(context, "top_widget_card_center_background_color", 0xFF000000),
                SettingsProvider.getInt(context, "top_widget_card_end_background_color", 0)
        };
    }
}
