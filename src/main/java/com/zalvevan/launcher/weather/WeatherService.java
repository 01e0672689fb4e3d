/*
 * Runs weather updates as an IntentService, so requests are handled one at a time on a single
 * worker thread. A start from startUpdate, or from the repeating alarm that scheduleUpdate sets,
 * reaches onHandleIntent, which asks fetchWeather for the data. fetchWeather takes the custom
 * place from the settings, or else the newest last known device location, and hands it to the
 * provider chosen in the settings. Stored data then goes out through a local broadcast, explicit
 * broadcasts to both widget providers and, when their settings are on, the current and forecast
 * notifications. The remove methods only cancel a notification by its id.
 */
package com.zalvevan.launcher.weather;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.widgets.ForecastWeatherWidget;
import com.zalvevan.launcher.widgets.WeatherWidget;

/**
 * Fetches the weather on its worker thread, for the custom location or else the device's last
 * known location, through the chosen provider. New data is stored, announced to the app
 * (WEATHER_DATA_UPDATE) and the widgets, and re-posted in the enabled notifications. A failed
 * fetch leaves the stored data as it was and announces nothing.
 */
public class WeatherService extends IntentService {

    private static final String TAG = "WeatherService";

    public static final String ACTION_UPDATE = "com.zalvevan.launcher.weather.ACTION_UPDATE";
    /** Local broadcast sent after new data is stored. */
    public static final String ACTION_DATA_UPDATE = "com.zalvevan.launcher.weather.WEATHER_DATA_UPDATE";

    /**
     * One hour in milliseconds (3,600,000), the unit in which update_interval is counted.
     */
    private static final long HOUR = 3600 * 1000L;

    public WeatherService() {
        super("WeatherService");
    }

    public static void startUpdate(Context context) {
        context.startService(new Intent(context, WeatherService.class).setAction(ACTION_UPDATE));
    }

    /**
     * Repeats updates every "update_interval" hours, the first one an interval after the last
     * update (at once when there was none). An interval of 0 or less only cancels them.
     */
    public static void scheduleUpdate(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WeatherService.class).setAction(ACTION_UPDATE);
        // Request code 1 and an equal intent give back the same PendingIntent on every call, which
        // is what lets the cancel below remove an alarm set by an earlier call.
        PendingIntent pending = PendingIntent.getService(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first means a changed interval replaces the old alarm instead of adding a
        // second one, and that no alarm is left when updates are off.
        alarmManager.cancel(pending);

        long interval = SettingsProvider.getUpdateInterval(context) * HOUR;
        if (interval <= 0) return;
        // Example: with a 2 hour interval (7,200,000 ms) and a last update 30 minutes ago, the
        // first alarm is due in 90 minutes; a last update 3 hours ago gives a time already past,
        // so max picks now.
        long due = Math.max(SettingsProvider.getLastUpdateTime(context) + interval,
                System.currentTimeMillis());
        // RTC alarms don't wake the device, and an inexact repeat lets the system batch them, so
        // an update can come later than it is due.
        alarmManager.setInexactRepeating(AlarmManager.RTC, due, interval, pending);
    }

    public static void startCurrentNotificationUpdate(Context context) {
        new NotificationUtil(context).sendCurrentNotification();
    }

    public static void removeCurrentNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NotificationUtil.CURRENT_WEATHER_NOTIFICATION);
    }

    public static void startForecastNotificationUpdate(Context context) {
        new NotificationUtil(context).sendForecastNotification();
    }

    public static void removeForecastNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NotificationUtil.FORECAST_WEATHER_NOTIFICATION);
    }

    /** Every start is an update request; the widget's tap sends no action. */
    @Override
    protected void onHandleIntent(Intent intent) {
        WeatherInfo info = fetchWeather();
        if (info == null) {
            Log.w(TAG, "No weather data fetched");
            // The stored weather stays; the broadcast only ends the pages' refresh spinners.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DATA_UPDATE));
            return;
        }
        // Stored before the broadcasts, so that receivers reading the settings find the new data.
        SettingsProvider.setWeatherData(this, info);

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DATA_UPDATE));
        // Explicit, so that the widget providers in the manifest get it.
        sendBroadcast(new Intent(ForecastWeatherWidget.WEATHER_REFRESH)
                .setClass(this, ForecastWeatherWidget.class));
        sendBroadcast(new Intent(ForecastWeatherWidget.WEATHER_REFRESH)
                .setClass(this, WeatherWidget.class));

        // Each notification has its own enable setting, off by default, and is rebuilt only after
        // the new data is stored.
        if (SettingsProvider.getBoolean(this, "enable_current_notif", false)) {
            startCurrentNotificationUpdate(this);
        }
        if (SettingsProvider.getBoolean(this, "enable_forecast_notif", false)) {
            startForecastNotificationUpdate(this);
        }
    }

    /**
     * A custom location goes by the chosen place's id, or by its name when no id was chosen;
     * otherwise the device location is used.
     */
    private WeatherInfo fetchWeather() {
        AbstractWeatherProvider provider = SettingsProvider.getProvider(this);
        boolean metric = SettingsProvider.isMetric(this);
        if (SettingsProvider.isCustomLocation(this)) {
            String id = SettingsProvider.getLocationId(this);
            String name = SettingsProvider.getLocationName(this);
            // The chosen place's name wins; the city typed into the custom location setting is
            // only the fallback.
            if (name == null) {
                name = SettingsProvider.getString(this, "weather_custom_location_city", null);
            }
            // With neither an id nor a name there is nothing to ask for, so the update fails the
            // same way as a missing location.
            if (id == null && name == null) return null;
            return provider.getCustomWeather(id, name, metric);
        }
        Location location = getLastLocation();
        // With no known location the update fails rather than guessing a place.
        return location == null ? null : provider.getLocationWeather(location, metric);
    }

    /** The most recent last known location of the enabled location providers. */
    private Location getLastLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are asked, and each gives its cached fix without taking a new
            // one, so the result may be an old location.
            for (String name : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(name);
                // The newest fix wins by its time, whatever its accuracy; a provider without a fix
                // is skipped.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // A missing permission ends the search, and the newest fix found before it, if any, is
            // returned.
            Log.w(TAG, "No location permission", e);
        }
        return best;
    }
}
