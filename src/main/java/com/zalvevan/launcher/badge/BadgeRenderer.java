package com.zalvevan.launcher.badge;

/**
 * Notification badge styles, numbered as the entries of the "badge_style" list.
 */
public class BadgeRenderer {
    /**
     * A dot that also shows the notification count. Index 1 of the badge_style entries.
     */
    public static final int BADGE_STYLE_DOTS_WITH_COUNT = 1;
}
