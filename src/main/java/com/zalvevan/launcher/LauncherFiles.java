/*
 * Keeps the names of the launcher's database, preference and log files in one place.
 */
package com.zalvevan.launcher;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants denoting various files used by the launcher.
 */
public class LauncherFiles {
    public static final String LAUNCHES_LOG = "launches.log";
    public static final String STATS_LOG = "stats.log";
    public static final String LAUNCHER_DB = "launcher.db";
    public static final String SHARED_PREFERENCES_KEY = "com.zalvevan.launcher_preferences";
    public static final String WIDGET_PREVIEWS_DB = "widgetpreviews.db";
    public static final String MANAGED_USER_PREFERENCES_KEY =
            "com.zalvevan.launcher.managedusers.prefs";
    public static final String DEVICE_PREFERENCES_KEY = "com.zalvevan.launcher.device.prefs";
    public static final String APP_ICONS_DB = "app_icons.db";

    private final static String XML = ".xml";

    /**
     * Holds the six files that make up launcher data. The three preference keys get ".xml"
     * appended because SharedPreferences files are stored under that name. The two log files are
     * not included, and the list is read-only, so add or remove calls throw
     * UnsupportedOperationException.
     */
    public static final List<String> ALL_FILES = Collections.unmodifiableList(
            Arrays.asList(
                    LAUNCHER_DB,
                    SHARED_PREFERENCES_KEY + XML,
                    WIDGET_PREVIEWS_DB,
                    MANAGED_USER_PREFERENCES_KEY + XML,
                    DEVICE_PREFERENCES_KEY + XML,
                    APP_ICONS_DB));
}
