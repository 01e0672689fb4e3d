/*
 * Keeps the digital clock's update service running while at least one clock widget exists, and
 * records that in the static mEnabled flag. The first instance and later updates start the service
 * with an action intent limited to the launcher package. Removing the last instance stops
 * ClockWidgetService.
 */
package com.zalvevan.launcher.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.zalvevan.launcher.CyanideLauncher;

/**
 * Implementation of App Widget functionality.
 */
public class DigitalClockWidget extends AppWidgetProvider {
    public static boolean mEnabled = false;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Enter relevant functionality for when the first widget is created
        mEnabled = true;
        final Intent updateClockIntent = new Intent(
                "com.zalvevan.launcher.widgets.digitalclock.action.UPDATE_TIME");
        // Pinning the package makes the action intent explicit enough for startService, which
        // rejects implicit service intents on Android 5 and later.
        updateClockIntent.setPackage("com.zalvevan.launcher");
        context.startService(updateClockIntent);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Enter relevant functionality for when the last widget is disabled
        mEnabled = false;
        context.stopService(new Intent(context, ClockWidgetService.class));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final Intent updateClockIntent = new Intent(
                "com.zalvevan.launcher.widgets.digitalclock.action.UPDATE_TIME");
        updateClockIntent.setPackage("com.zalvevan.launcher");
        // Periodic updates start the service only while CyanideLauncher.appInForeground reports
        // true.
        if (CyanideLauncher.appInForeground(context)) {
            context.startService(updateClockIntent);
        }
    }
}
