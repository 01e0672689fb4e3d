/*
 * Fills every placed weather widget from the weather data stored by SettingsProvider, showing
 * temperature, condition text and a condition icon. Redraws start from the system's update
 * broadcast through onUpdate, or from the custom refresh action through onReceive and
 * updateAllWeather, and both paths end in updateAppWidget. The static mResources field is shared
 * state: updateAppWidget sets it before getConditionIcon reads it, so that order must hold. A tap
 * on the widget starts WeatherService.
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
import android.support.annotation.RequiresApi;
import android.widget.RemoteViews;

import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.weather.WeatherInfo;
import com.zalvevan.launcher.weather.WeatherService;

/**
 * Implementation of App Widget functionality.
 */
public class WeatherWidget extends AppWidgetProvider {

    /**
     * Set on each updateAppWidget call; getConditionIcon reads it without setting it, so it must
     * only run from inside updateAppWidget.
     */
    private static Resources mResources;

    /**
     * Builds a fresh RemoteViews for one widget id and hands it to the manager, replacing what
     * that widget showed.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        String current_temp;
        String current_condition;
        WeatherInfo weatherInfo = SettingsProvider.getWeatherData(context);
        mResources = context.getResources();

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // With no stored data, the text and icon views are left as the layout defines them, but
        // the click handler is still attached below.
        if (weatherInfo != null) {
            current_temp = weatherInfo.getFormattedTemperature();
            current_condition = weatherInfo.getCondition();
            int currentConditionCode = weatherInfo.getConditionCode();

            // Drawables are found by name, so condition code 32 looks up "weather_32";
            // getIdentifier gives 0 when no such drawable exists.
            String condition_filename = "weather_" + currentConditionCode;
            int resID = mResources.getIdentifier(condition_filename, "drawable",
                    context.getPackageName());

            views.setTextViewText(R.id.current_temp, current_temp);
            views.setTextViewText(R.id.current_condition, current_condition);

            // setImageViewIcon and Icon need API 23, so older devices take the plain resource id
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                Icon icon = getConditionIcon(context,currentConditionCode);
                views.setImageViewIcon(R.id.current_weather_icon, icon);
            } else {

                views.setImageViewResource(R.id.current_weather_icon, resID);
            }
        }

        views.setOnClickPendingIntent(R.id.small_weather_layout, getContentIntent(context));

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {

    }

    public static void updateAllWeather(Context context) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        if (appWidgetManager != null) {
            ComponentName componentName = new ComponentName(context,
                    WeatherWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

            for (int appWidgetId : appWidgetIds) {
                updateAppWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The superclass turns the standard update broadcast into onUpdate, so it runs for every
        // action before the custom check.
        super.onReceive(context, intent);
        // WeatherService sends the refresh broadcast to this class after it stored new data.
        if (action.equals("com.zalvevan.launcher.widgets.WEATHER_REFRESH")) {
            updateAllWeather(context);
        }
    }

    /**
     * Picks the colored variant, for example "weather_color_32" for code 32.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static Icon getConditionIcon(Context context, int conditionCode) {

        String condition_filename = "weather_color_" + conditionCode;
        int resID = mResources.getIdentifier(condition_filename, "drawable",
                context.getPackageName());

        return Icon.createWithResource(context, resID);
    }



    /**
     * A tap starts a WeatherService update; its refresh broadcast then redraws the widgets.
     */
    private static PendingIntent getContentIntent(final Context context) {
        final Intent intent = new Intent(context, WeatherService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every widget shares one PendingIntent,
        // updated in place rather than duplicated.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
