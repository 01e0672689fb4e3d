/*
 * Lets a screen report whether it has a Next button and hand that button out.
 */
package com.zalvevan.launcher.settings;

import android.widget.Button;

public interface ButtonBarHandler {
    boolean hasNextButton();

    Button getNextButton();
}
