package com.zalvevan.launcher.util;

import java.util.ArrayList;

/**
 * The apps of the shortcut notification row, in stored order.
 */
public class ShortcutNotifArrayList extends ArrayList<CustomNotifApp> {
}
