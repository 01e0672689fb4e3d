/*
 * Holds one process-wide launcher state, created lazily by getInstance, which keeps the
 * application context and builds the icon cache from it once. getInstanceNoCreate reads the same
 * field without creating it, so it returns null until getInstance has run.
 */
package com.zalvevan.launcher;

import android.content.Context;

/**
 * Process-wide state of the launcher: the application context and the icon cache.
 */
public class LauncherAppState {
    private static LauncherAppState sInstance;
    private final Context mContext;
    private final IconCache mIconCache;

    private LauncherAppState(Context context) {
        mContext = context;
        mIconCache = new IconCache(context);
    }

    public static synchronized LauncherAppState getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherAppState(context.getApplicationContext());
        }
        return sInstance;
    }

    public static LauncherAppState getInstanceNoCreate() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }
}
