/*
 * Static helpers that check the platform version and read the default of the home screen rotation
 * setting from a boolean resource.
 */
package com.zalvevan.launcher;

import android.content.Context;
import android.os.Build;

public final class Utilities {

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Whether the home screen follows the device rotation when the user has not chosen.
     */
    public static boolean getAllowRotationDefaultValue(Context context) {
        return context.getResources().getBoolean(R.bool.allow_rotation);
    }
}
