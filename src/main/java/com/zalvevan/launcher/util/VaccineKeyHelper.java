/*
 * Reports whether the package named in PACKAGE_NAME is installed and, if so, whether it is
 * disabled, as one of three int codes.
 */
package com.zalvevan.launcher.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VaccineKeyHelper {

    public static final String PACKAGE_NAME = "com.zalvevan.toxin";

    public static final int PACKAGE_ENABLED = 0;
    public static final int PACKAGE_DISABLED = 1;
    public static final int PACKAGE_MISSING = 2;

    /**
     * @return PACKAGE_ENABLED, PACKAGE_DISABLED, or PACKAGE_MISSING
     */
    public static int isVaccineAvailable(Context context) {
        boolean installed;
        PackageManager pm = context.getPackageManager();

        try {
            // Used only as an existence test: the returned info is discarded, and a
            // NameNotFoundException means the package is not installed.
            pm.getPackageInfo(PACKAGE_NAME,
                    PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        if (installed) {
            int state = pm.getApplicationEnabledSetting(PACKAGE_NAME);
            // Only these two disabled states count; default, enabled and disabled-until-used all
            // map to PACKAGE_ENABLED.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                return PACKAGE_DISABLED;
            } else {
                return PACKAGE_ENABLED;
            }
        }
        return PACKAGE_MISSING;
    }

    public static boolean isVaccineEnabled(Context context) {
        // False for both a disabled and a missing package.
        return isVaccineAvailable(context) == PACKAGE_ENABLED;
    }
}
