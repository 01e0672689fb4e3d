package com.zalvevan.launcher;

/**
 * Wrapper class for manifest constants which are not detected by build system.
 */
public final class Manifest {
    
    /**
     * The lowercase class name mirrors android.Manifest.permission, so references read
     * Manifest.permission.NAME.
     */
    public static final class permission {
        /**
         * Permission required to change Launcher settings and access internal Launcher data.
         */
        public static final String WRITE_SETTINGS =
                "com.zalvevan.launcher.permission.WRITE_SETTINGS";

        public static final String READ_SETTINGS =
                "com.zalvevan.launcher.permission.READ_SETTINGS";

        /**
         * Permission to receive the broadcast on launch changes
         */
        public static final String RECEIVE_LAUNCH_BROADCASTS =
                "com.zalvevan.launcher.permission.RECEIVE_LAUNCH_BROADCASTS";
		
        /**
         * Uses the weather sub-package prefix, unlike the other names here.
         */
        public static final String READ_WEATHER =
                "com.zalvevan.launcher.weather.READ_WEATHER";

        /**
         * Permission to launch an intent for adding icons to the default launcher.
         */
        public static final String INSTALL_SHORTCUT =
                "com.android.launcher.permission.INSTALL_SHORTCUT";

        /**
         * Permission to receive the first load complete broadcast
         */
        public static final String RECEIVE_FIRST_LOAD_BROADCAST =
                "com.zalvevan.launcher.permission.RECEIVE_FIRST_LOAD_BROADCAST";
    }
}
