/*
 * Wraps the runtime check and the runtime request for external storage read and write access on
 * one activity. needPermissionCheck reports whether either permission is missing, and
 * showQuickPermShit asks for both at once.
 */
package com.zalvevan.launcher.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and asks for the storage permissions that backup and restore need.
 */
public class QuickPermCheck {
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Passed back to the activity's onRequestPermissionsResult so the activity can tell this
     * request from others.
     */
    private static final int REQUEST_CODE = 1;

    private final Activity mActivity;

    public QuickPermCheck(Activity activity) {
        mActivity = activity;
    }

    /**
     * True when at least one of the permissions is not granted yet.
     */
    public boolean needPermissionCheck() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mActivity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // Returns at the first permission that is not granted; the method returns false
                // only when both are granted.
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the system prompt for the permissions. It returns at once; the answer arrives later
     * in the activity's onRequestPermissionsResult.
     */
    public void showQuickPermShit() {
        ActivityCompat.requestPermissions(mActivity, PERMISSIONS, REQUEST_CODE);
    }
}
