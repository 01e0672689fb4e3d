/*
 * Wraps the calendar provider for the top card. register hooks a ContentObserver that reruns load
 * on any calendar change. load runs readEvents on AsyncTask's thread pool, and a main-looper
 * Handler posts each new CalendarEventModel to the single observer. register and unregister pair
 * up on the same mCalendarObserver instance.
 */
package com.zalvevan.launcher.topwidget;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

import com.zalvevan.launcher.settings.SettingsProvider;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reads the upcoming events from the calendar provider and hands them to an observer on the main
 * thread. Needs READ_CALENDAR.
 */
public class CalendarClient {

    public interface CalendarEventObserver {
        /** Called on the main thread with the events of one load. */
        void eventUpdates(CalendarEventModel model);
    }

    /**
     * The setting holds the number of days after today to show, as a string; "1" reads today's
     * and tomorrow's events.
     */
    private static final String DEFAULT_PERIOD_DAYS = "7";

    private static final String[] PROJECTION = {
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY
    };

    private final Context mContext;
    private final CalendarEventObserver mObserver;
    /**
     * The same main-looper handler delivers results and runs the ContentObserver callback, so
     * onChange runs on the main thread and only queues a load.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ContentObserver mCalendarObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            load();
        }
    };

    public CalendarClient(Context context, CalendarEventObserver observer) {
        // Keeps the application context, which outlives any activity that creates the client.
        mContext = context.getApplicationContext();
        mObserver = observer;
    }

    /** Reloads whenever the calendar provider reports a change, until unregister. */
    public void register() {
        // With notifyForDescendants set to true, a change under any calendar sub-URI also triggers
        // a reload.
        mContext.getContentResolver().registerContentObserver(CalendarContract.CONTENT_URI, true,
                mCalendarObserver);
    }

    public void unregister() {
        mContext.getContentResolver().unregisterContentObserver(mCalendarObserver);
    }

    /** Queries on a background thread; the result is posted to the observer. */
    public void load() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final CalendarEventModel model = readEvents();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mObserver.eventUpdates(model);
                    }
                });
            }
        });
    }

    /**
     * The instances of visible calendars that have not ended and begin before the end of the
     * period's last day, earliest first.
     */
    private CalendarEventModel readEvents() {
        CalendarEventModel model = new CalendarEventModel();
        int days = Integer.parseInt(SettingsProvider.getString(mContext,
                "top_card_show_events_period", DEFAULT_PERIOD_DAYS));
        long now = System.currentTimeMillis();
        // The end is today's midnight plus days+1 days: with days 7 on a Monday it is the
        // following Tuesday at 00:00, covering today and the seven days after it.
        Calendar last = Calendar.getInstance();
        last.set(Calendar.HOUR_OF_DAY, 0);
        last.set(Calendar.MINUTE, 0);
        last.set(Calendar.SECOND, 0);
        last.set(Calendar.MILLISECOND, 0);
        last.add(Calendar.DATE, days + 1);

        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the start and end of the window as path segments, and the
        // provider returns instances that overlap it, so an event already under way is included.
        ContentUris.appendId(builder, now);
        ContentUris.appendId(builder, last.getTimeInMillis());
        Cursor cursor = mContext.getContentResolver().query(builder.build(), PROJECTION,
                CalendarContract.Instances.VISIBLE + " = ?", new String[]{"1"},
                CalendarContract.Instances.BEGIN + " ASC");
        // A null cursor gives an empty model, which is still delivered to the observer.
        if (cursor == null) return model;
        try {
            while (cursor.moveToNext()) {
                CalendarEventModel.EventInfo info = new CalendarEventModel.EventInfo();
                // The column indices follow the order of PROJECTION.
                info.id = cursor.getLong(0);
                info.title = cursor.isNull(1) ? "" : cursor.getString(1);
                long begin = cursor.getLong(2);
                long end = cursor.getLong(3);
                if (cursor.getInt(4) != 0) {
                    // All-day events are stored at UTC midnight: format them in UTC and move the
                    // start to the local midnight of the same date.
                    info.when = CalendarEventModel.formatDateRange(mContext, begin, end,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH
                                    | DateUtils.FORMAT_UTC);
                    // In a zone at UTC+2, a begin at UTC midnight is 02:00 local, and subtracting
                    // the 2-hour offset gives 00:00 local on the same date; at UTC-5 adding five
                    // hours gives the same result.
                    info.start = begin - TimeZone.getDefault().getOffset(begin);
                } else {
                    info.when = CalendarEventModel.formatDateRange(mContext, begin, end,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH
                                    | DateUtils.FORMAT_SHOW_TIME);
                    info.start = begin;
                }
                model.mEventInfos.add(info);
            }
        } finally {
            // The finally block closes the cursor even if reading a row throws.
            cursor.close();
        }
        return model;
    }
}
