/*
 * Two callbacks that each take a MotionEvent and return a boolean.
 */
package com.zalvevan.launcher.util;

import android.view.MotionEvent;

public interface TouchController {
    boolean onControllerTouchEvent(final MotionEvent ev);

    boolean onControllerInterceptTouchEvent(final MotionEvent ev);
}
