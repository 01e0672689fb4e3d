package com.zalvevan.launcher;

import android.graphics.Rect;

/**
 * Implemented by ViewGroups that require fitting window insets.
 */
public interface Insettable {
    /**
     * Sets the insets onto the ViewGroup.
     */
    void setInsets(Rect insets);
}
