/*
 * Holds the drawable shown on the app list's header button; it is null until setAppHeader runs.
 */
package com.zalvevan.launcher.util;

import android.graphics.drawable.Drawable;

public class CustomAppHeader {

    private Drawable mAppHeader;

    public CustomAppHeader() {
    }

    public Drawable getAppHeader() {
        return mAppHeader;
    }

    public void setAppHeader(Drawable appHeader) {
        this.mAppHeader = appHeader;
    }
}
