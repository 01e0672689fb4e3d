/*
 * Gives the attribute id under which a theme keeps its accent colour, not a colour value.
 */
package com.zalvevan.launcher.util;

import android.content.Context;

public class Themes {

    /** The theme attribute that holds the accent color; resolve it with obtainStyledAttributes. */
    public static int getColorAccent(Context context) {
        return android.R.attr.colorAccent;
    }
}
