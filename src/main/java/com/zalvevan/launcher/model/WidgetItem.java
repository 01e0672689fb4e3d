/*
 * An immutable value for one widget list entry, with its width and height in cells as spanX and
 * spanY. None of the values are checked.
 */
package com.zalvevan.launcher.model;

import android.os.UserHandle;

/**
 * One widget offered in the widget list: its profile user, label and size in cells.
 */
public class WidgetItem {
    public final UserHandle user;
    public final String label;
    public final int spanX;
    public final int spanY;

    public WidgetItem(UserHandle user, String label, int spanX, int spanY) {
        this.user = user;
        this.label = label;
        this.spanX = spanX;
        this.spanY = spanY;
    }
}
