package com.zalvevan.launcher.graphics;

/**
 * Colours of an app icon for a notification popup. The popup takes its colours from the launcher
 * settings, so callers pass null where one is asked for.
 */
public class IconPalette {
}
