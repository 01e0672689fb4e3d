package com.zalvevan.launcher;

/**
 * A delayed callback, reported to its {@link OnAlarmListener} when it goes off.
 */
public class Alarm {
}
