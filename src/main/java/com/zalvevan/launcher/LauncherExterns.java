package com.zalvevan.launcher;

import android.content.SharedPreferences;

/**
 * Public methods to access App status or call Launcher activity methods from outside
 * the project.
 */
public interface LauncherExterns {

    /**
     * Binds an overlay with the launcher.
     */
    void setLauncherOverlay(final Launcher.LauncherOverlay overlay);

    /**
     * Binds an app callbacks handler with the launcher for other activity status events.
     */
    boolean setLauncherCallbacks(LauncherCallbacks launcherCallbacks);

    /**
     * Clears out any pending search text.
     */
    void clearTypedText();

    /**
     * Returns launcher preferences in a form of a {@link SharedPreferences} object.
     */
    SharedPreferences getSharedPrefs();
}
