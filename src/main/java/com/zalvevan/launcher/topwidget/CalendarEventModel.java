/*
 * Plain holder for one load's events: CalendarClient fills mEventInfos in place, and
 * formatDateRange wraps DateUtils with a new Formatter in the default locale.
 */
package com.zalvevan.launcher.topwidget;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * The upcoming events that CalendarClient read, in start order.
 */
public class CalendarEventModel {

    public final List<EventInfo> mEventInfos = new ArrayList<>();

    /**
     * One instance of a calendar event.
     */
    public static class EventInfo {
        /** Event id, for opening the event in the calendar app. */
        public long id;
        /** Start in ms; for all-day events the local midnight of the start day. */
        public long start;
        /** The formatted time (or date, for all-day events) of the event. */
        public String when;
        /**
         * The title, or empty when the event has none.
         */
        public String title;
    }

    /**
     * DateUtils.formatDateRange in the default time zone, or in UTC when flags hold
     * DateUtils.FORMAT_UTC.
     */
    public static String formatDateRange(Context context, long start, long end, int flags) {
        // A new Formatter and buffer are made per call, so calls from different threads share no
        // state.
        Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        return DateUtils.formatDateRange(context, formatter, start, end, flags).toString();
    }
}
