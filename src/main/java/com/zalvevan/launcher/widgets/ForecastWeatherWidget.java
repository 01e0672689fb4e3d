/*
 * Draws a five-day forecast widget from the weather data stored in SettingsProvider and pushes it
 * to each instance. setupWeather builds a fresh RemoteViews into the static expandedContent, which
 * showProgress later reuses to swap the days for an update indicator. A tap on refresh broadcasts
 * WEATHER_UPDATE: onReceive then shows progress on every instance and starts WeatherService. A
 * WEATHER_REFRESH broadcast rebuilds every instance from stored data. The setup screen reads the
 * static mEnabled flag.
 */
package com.zalvevan.launcher.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.weather.WeatherInfo;
import com.zalvevan.launcher.weather.WeatherService;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implementation of App Widget functionality.
 */
public class ForecastWeatherWidget extends AppWidgetProvider {
    public static final String WEATHER_REFRESH = "com.zalvevan.launcher.widgets.WEATHER_REFRESH";
    public static final String WEATHER_UPDATE = "com.zalvevan.launcher.widgets.WEATHER_UPDATE";
    public static boolean mEnabled = false;
    /**
     * Holds the most recently built views and is shared by all instances, since each call to
     * setupWeather replaces it. It is null until setupWeather first runs in this process.
     */
    private static RemoteViews expandedContent;

    /**
     * Views are rebuilt from scratch on every call, so nothing from a previous build, including
     * the progress state, survives.
     */
    public static void setupWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Construct the RemoteViews object
        expandedContent = new RemoteViews(context.getPackageName(), R.layout.forecast_weather_widget);
        // Queues removal of every child of expanded_content for when the host applies these views.
        expandedContent.removeAllViews(R.id.expanded_content);
        // A host reapplies these views onto the ones it shows, so the days replace the progress.
        expandedContent.setViewVisibility(R.id.weather_days_container, View.VISIBLE);
        expandedContent.setViewVisibility(R.id.update_layout, View.GONE);

        TimeZone myTimezone = TimeZone.getDefault();
        Calendar calendar = new GregorianCalendar(myTimezone);

        // When no weather data is stored, the widget still receives the layout with the day rows
        // visible and the update layout hidden. It gets no texts, colors or refresh action.
        WeatherInfo info = SettingsProvider.getWeatherData(context);
        if (info != null) {
            // The first row shows today's short weekday name in the default locale, and each later
            // row advances the calendar one day. On a Friday the rows therefore read Fri, Sat,
            // Sun, Mon, Tue in English.
            String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            expandedContent.setTextViewText(R.id.content_item_day_one, dayName);
            // Forecast entries 0 to 4 are read directly, so the stored data must hold at least
            // five forecasts, or get throws IndexOutOfBoundsException.
            expandedContent.setImageViewIcon(R.id.content_item_image_day_one, getConditionIcon(context,
                    info.getForecasts().get(0).getConditionCode(),
                    context.getResources()));
            // Each row's temperature shows low and high joined by " | ", in whatever format the
            // forecasts produce.
            expandedContent.setTextViewText(R.id.content_item_temp_day_one, info.getForecasts().get(0).getFormattedLow()
                    + " | " + info.getForecasts().get(0).getFormattedHigh());

            calendar.add(Calendar.DATE, 1);
            dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            expandedContent.setTextViewText(R.id.content_item_day_two, dayName);
            expandedContent.setImageViewIcon(R.id.content_item_image_day_two, getConditionIcon(context,
                    info.getForecasts().get(1).getConditionCode(),
                    context.getResources()));
            expandedContent.setTextViewText(R.id.content_item_temp_day_two, info.getForecasts().get(1).getFormattedLow()
                    + " | " + info.getForecasts().get(1).getFormattedHigh());

            calendar.add(Calendar.DATE, 1);
            dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            expandedContent.setTextViewText(R.id.content_item_day_three, dayName);
            expandedContent.setImageViewIcon(R.id.content_item_image_day_three, getConditionIcon(context,
                    info.getForecasts().get(2).getConditionCode(),
                    context.getResources()));
            expandedContent.setTextViewText(R.id.content_item_temp_day_three, info.getForecasts().get(2).getFormattedLow()
                    + " | " + info.getForecasts().get(2).getFormattedHigh());

            calendar.add(Calendar.DATE, 1);
            dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            expandedContent.setTextViewText(R.id.content_item_day_four, dayName);
            expandedContent.setImageViewIcon(R.id.content_item_image_day_four, getConditionIcon(context,
                    info.getForecasts().get(3).getConditionCode(),
                    context.getResources()));
            expandedContent.setTextViewText(R.id.content_item_temp_day_four, info.getForecasts().get(3).getFormattedLow()
                    + " | " + info.getForecasts().get(3).getFormattedHigh());

            calendar.add(Calendar.DATE, 1);
            dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            expandedContent.setTextViewText(R.id.content_item_day_five, dayName);
            expandedContent.setImageViewIcon(R.id.content_item_image_day_five, getConditionIcon(context,
                    info.getForecasts().get(4).getConditionCode(),
                    context.getResources()));
            expandedContent.setTextViewText(R.id.content_item_temp_day_five, info.getForecasts().get(4).getFormattedLow()
                    + " | " + info.getForecasts().get(4).getFormattedHigh());

            setTextColor(context);

            // The default 0 applies when no color has been saved; the value goes to the
            // weather_forecast view's setBackgroundColor.
            int color = SettingsProvider.getInt(context, "forecast_weather_widget_bg_color", 0);
            expandedContent.setInt(R.id.weather_forecast, "setBackgroundColor", color);

            // Tapping refresh broadcasts WEATHER_UPDATE, which onReceive turns into the progress
            // view and an update. Request code 0 with FLAG_UPDATE_CURRENT gives every widget the
            // same PendingIntent. Explicit, so that the provider in the manifest gets it.
            Intent i = new Intent(context, ForecastWeatherWidget.class);
            i.setAction(ForecastWeatherWidget.WEATHER_UPDATE);
            expandedContent.setOnClickPendingIntent(R.id.refresh, PendingIntent.getBroadcast(context, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, expandedContent);
    }

    /**
     * Applies the saved text color, default -1, to the five day labels and the five temperature
     * texts. The condition icons get their tint separately, in getConditionIcon.
     */
    private static void setTextColor(Context context) {
        int textColor = SettingsProvider.getInt(context, "forecast_weather_widget_text_color", -1);
        expandedContent.setTextColor(R.id.content_item_day_one, textColor);
        expandedContent.setTextColor(R.id.content_item_temp_day_one, textColor);
        expandedContent.setTextColor(R.id.content_item_day_two, textColor);
        expandedContent.setTextColor(R.id.content_item_temp_day_two, textColor);
        expandedContent.setTextColor(R.id.content_item_day_three, textColor);
        expandedContent.setTextColor(R.id.content_item_temp_day_three, textColor);
        expandedContent.setTextColor(R.id.content_item_day_four, textColor);
        expandedContent.setTextColor(R.id.content_item_temp_day_four, textColor);
        expandedContent.setTextColor(R.id.content_item_day_five, textColor);
        expandedContent.setTextColor(R.id.content_item_temp_day_five, textColor);
    }

    /**
     * Rebuilds every placed instance of this provider from stored data. Each pass overwrites
     * expandedContent, so afterwards it holds the last instance's views.
     */
    public void updateAllWeather(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager != null) {
            ComponentName thisWidget = new ComponentName(context,
                    ForecastWeatherWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    thisWidget);

            for (int appWidgetId : appWidgetIds) {
                ForecastWeatherWidget.setupWeather(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The base class dispatches the standard widget broadcasts to onUpdate, onDeleted,
        // onEnabled and onDisabled; the two custom actions are handled here in addition.
        super.onReceive(context, intent);

        if (action.equals(WEATHER_REFRESH)) {
            updateAllWeather(context);
        }

        if (action.equals(WEATHER_UPDATE)) {
            // Progress is pushed to all instances before the service starts, so each shows the
            // update layout until a later setupWeather build makes the days visible again.
            showUpdateProgress(context);
            WeatherService.startUpdate(context);
        }
    }

    /**
     * Shows the update layout on every placed instance of this provider.
     */
    public static void showUpdateProgress(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager != null) {
            ComponentName thisWidget = new ComponentName(context,
                    ForecastWeatherWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    thisWidget);

            for (int id : appWidgetIds) {
                ForecastWeatherWidget.showProgress(context, appWidgetManager, id);
            }
        }
    }

    /**
     * Hides the forecast rows and shows the update layout on the last-built views. When the
     * process has built none yet (it restarted), setupWeather builds them first.
     */
    private static void showProgress(Context context, AppWidgetManager appWidgetManager, int id) {
        // Because the views are shared, every instance receives the same last-built forecast
        // content along with the progress state.
        if (expandedContent == null) setupWeather(context, appWidgetManager, id);
        expandedContent.setViewVisibility(R.id.weather_days_container, View.GONE);
        expandedContent.setViewVisibility(R.id.update_layout, View.VISIBLE);
        appWidgetManager.updateAppWidget(id, expandedContent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int i : appWidgetIds) {
            // Each call builds fresh views, so the instances share identical content and the last
            // one built stays in expandedContent.
            ForecastWeatherWidget.setupWeather(context, appWidgetManager, i);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            ForecastWeatherWidgetConfigureActivity.resetWidgetPrefs(context, appWidgetId);
        }
    }

    /**
     * The system calls onEnabled when the first instance is placed and onDisabled when the last
     * one is removed, so mEnabled mirrors whether any instance exists.
     */
    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        mEnabled = true;
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
        mEnabled = false;
    }

    private static Icon getConditionIcon(Context context, int conditionCode, Resources res) {
        Icon icon = null;
        // Type 0 picks the monochrome drawable named weather_ plus the condition code and tints it
        // with the saved icon color. Type 1 picks the untinted weather_color_ drawable, and any
        // other type returns null.
        int type = SettingsProvider.getListValue(context, "forecast_weather_widget_icon_type", 0);
        int color = SettingsProvider.getInt(context, "forecast_weather_widget_icon_color", -1);
        if (type == 0) { // monochrome
            // getIdentifier returns 0 when no drawable has that name.
            int resID = res.getIdentifier("weather_" + conditionCode, "drawable", context.getPackageName());
            // Icon exists from Android 6.0, so on earlier versions the method returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                icon = Icon.createWithResource(context, resID);
                icon.setTint(color);
            }
        } else if (type == 1) {
            int resID = res.getIdentifier("weather_color_" + conditionCode, "drawable", context.getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                icon = Icon.createWithResource(context, resID);
            }
        }
        return icon;
    }
}
