package com.zalvevan.launcher;

/**
 * Alarm listener interface
 */
public interface OnAlarmListener {

    /**
     * Invoked when alarm is triggered.
     */
    void onAlarm(Alarm alarm);
}
