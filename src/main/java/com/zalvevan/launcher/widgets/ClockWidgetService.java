/*
 * Keeps the text of every placed DigitalClockWidget at the current time. onCreate registers a
 * receiver for minute ticks and for time and time zone changes, onDestroy removes it, and both the
 * receiver and each start call updateClocks. The minute tick only reaches receivers registered at
 * run time, which is why the service has to keep running.
 */
package com.zalvevan.launcher.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.zalvevan.launcher.R;

import java.util.Date;

/**
 * Keeps the time of every DigitalClockWidget current. Each start redraws the clocks, and while the
 * service runs it redraws them on every minute tick and on time and time zone changes.
 */
public class ClockWidgetService extends Service {

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateClocks(context);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(mTimeReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateClocks(this);
        // START_STICKY makes the system recreate the service after killing it, which registers the
        // receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mTimeReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shows the current time, in the device's 12/24-hour format, on every placed clock widget.
     */
    static void updateClocks(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, DigitalClockWidget.class));

        // One RemoteViews carries the time to all clocks at once; with no clock placed the id
        // array is empty and nothing is drawn.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.digital_clock_widget);
        views.setTextViewText(R.id.clock_time, DateFormat.getTimeFormat(context).format(new Date()));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
