/*
 * Maps the theme code saved under custom_theme to ARGB colors for backgrounds, accents, text and
 * icons. Every getter calls getTheme and branches on the code it returns, and this class keeps no
 * state of its own.
 */
package com.zalvevan.launcher.util;

import android.content.Context;

import com.zalvevan.launcher.settings.SettingsProvider;

public class ThemeHelper {

    /**
     * Theme codes as stored in the custom_theme list setting; a stored value outside these three
     * falls to each getter's else branch.
     */
    public static final int THEME_BLACKOUT = 1;
    public static final int THEME_DARK = 2;
    public static final int THEME_LIGHT = 3;

    // Basic colors
    public static final int BLACK = 0xFF000000;
    public static final int WHITE = 0xFFFFFFFF;

    // Accent colors (cyanide style)
    public static final int CYANIDE_BLUE = 0xFF1976D2;
    public static final int MATERIAL_BLUE = 0xFF33B5E5;
    public static final int MATERIAL_TEAL = 0xFF009688;

    // Theme-specific colors
    public static final int MATERIAL_DARK_GRAY = 0xFF1B1F23;
    
    public static int getTheme(Context context) {
        // THEME_BLACKOUT is the default handed to the settings lookup.
        return SettingsProvider.getListValue(context, "custom_theme", THEME_BLACKOUT);
    }
    
    public static int getColorBackground(Context context) {
        // Anything but dark or light, including blackout and unknown codes, gets a black
        // background.
        if (getTheme(context) == THEME_DARK) {
            return MATERIAL_DARK_GRAY;
        } else if (getTheme(context) == THEME_LIGHT) {
            return WHITE;
        } else {
            return BLACK;
        }
    }
    
    public static int getAccentColor(Context context) {
        // Light and any unknown code share the teal accent.
        if (getTheme(context) == THEME_BLACKOUT) {
            return CYANIDE_BLUE;
        } else if (getTheme(context) == THEME_DARK) {
            return MATERIAL_BLUE;
        } else {
            return MATERIAL_TEAL;
        }
    }
    
    public static int getPrimaryTextColor(Context context) {
        // Only the light theme gets black text; blackout, dark and unknown codes get white.
        return getTheme(context) == THEME_LIGHT ? BLACK : WHITE;
    }
    
    // Black at 54% or white at 70% opacity, the usual secondary text on light and dark
    public static int getSecondaryTextColor(Context context) {
        return getTheme(context) == THEME_LIGHT ? 0x8A000000 : 0xB3FFFFFF;
    }
    
    // Get icon color based on theme
    public static int getIconColor(Context context) {
        // Same mapping as getAccentColor; change both together if icons and accents should stay
        // alike.
        if (getTheme(context) == THEME_BLACKOUT) {
            return CYANIDE_BLUE;
        } else if (getTheme(context) == THEME_DARK) {
            return MATERIAL_BLUE;
        } else {
            return MATERIAL_TEAL;
        }
    }
}
