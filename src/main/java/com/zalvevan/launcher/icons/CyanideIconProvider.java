/*
 * Turns the current date, taken from the default calendar and time zone, into a zero-based day of
 * the month.
 */
package com.zalvevan.launcher.icons;

import java.util.Calendar;

/**
 * Date-dependent parts of app icons.
 */
public class CyanideIconProvider {

    /**
     * Today's day of the month counted from 0, so the 1st gives 0 and the 15th gives 14.
     */
    public static int dayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
    }
}
