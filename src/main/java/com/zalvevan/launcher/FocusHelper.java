package com.zalvevan.launcher;

import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

/**
 * Moves key focus between the icons laid out in one parent.
 */
public class FocusHelper {

    /**
     * D-pad left/right focuses the previous/next icon, page up/down the first/last one. Only the
     * key down acts; returns whether the focus moved.
     */
    static boolean handleIconKeyEvent(View v, int keyCode, KeyEvent e) {
        if (e.getAction() != KeyEvent.ACTION_DOWN || !(v.getParent() instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parent = (ViewGroup) v.getParent();
        int index = parent.indexOfChild(v);
        int last = parent.getChildCount() - 1;
        View target;
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                target = findFocusable(parent, index - 1, -1);
                direction = View.FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                target = findFocusable(parent, index + 1, 1);
                direction = View.FOCUS_RIGHT;
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                target = findFocusable(parent, 0, 1);
                direction = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                target = findFocusable(parent, last, -1);
                direction = View.FOCUS_DOWN;
                break;
            default:
                return false;
        }
        if (target == null || target == v) return false;
        target.requestFocus();
        v.playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));
        return true;
    }

    /**
     * The first visible, focusable child from index on, stepping by step; null past either end.
     */
    private static View findFocusable(ViewGroup parent, int index, int step) {
        for (int i = index; i >= 0 && i < parent.getChildCount(); i += step) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.isFocusable()) return child;
        }
        return null;
    }
}
