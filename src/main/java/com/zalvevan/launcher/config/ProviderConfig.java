/*
 * Holds a settings authority string and a static, writable dogfood-build flag.
 */
package com.zalvevan.launcher.config;

public class ProviderConfig {

    public static final String AUTHORITY = "com.zalvevan.launcher.settings";
    public static boolean IS_DOGFOOD_BUILD = false;

}
