package com.zalvevan.launcher;

/**
 * Handler of the launcher activity's status events, bound through
 * {@link LauncherExterns#setLauncherCallbacks(LauncherCallbacks)}.
 */
public interface LauncherCallbacks {
}
