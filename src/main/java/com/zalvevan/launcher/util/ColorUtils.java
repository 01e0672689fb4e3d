/*
 * Picks black or white text for a background colour from the colour's weighted RGB brightness.
 */
package com.zalvevan.launcher.util;

import android.graphics.Color;

public class ColorUtils {

    /**
     * True when black text reads better than white on the given background, by its perceived
     * brightness (YIQ luma of 128 or more out of 255).
     */
    public static boolean darkTextColor(int color) {
        // Uses integer YIQ weights out of 1000 and ignores alpha. Yellow (255,255,0) gives
        // 225930/1000 = 225, so dark text; pure red gives 76245/1000 = 76, so light text.
        int luma = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return luma >= 128;
    }
}
