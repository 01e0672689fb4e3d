/*
 * Only the horizontal D-pad and page keys go to FocusHelper, and its return value decides whether
 * the key is consumed.
 */
package com.zalvevan.launcher;

import android.view.KeyEvent;
import android.view.View;

/**
 * Forwards D-pad left/right and page up/down keys to the focus helper.
 */
class FullscreenKeyEventListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_PAGE_UP:
                return FocusHelper.handleIconKeyEvent(v, keyCode, event);
        }
        // Any other key returns false, so the view's default key handling runs.
        return false;
    }
}
