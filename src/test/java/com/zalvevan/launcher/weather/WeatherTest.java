/*
 * Exercises the weather feature end to end under Robolectric, against a local HTTP server process
 * that is started once for the whole class. Before each test, both providers' base URLs point at
 * that server, the device location is fixed near Lisbon, and local ACTION_DATA_UPDATE broadcasts
 * are counted. Updates are requested through WeatherService.startUpdate and then run by hand, by
 * building the service from the intent that was started. Tests read the stored WeatherInfo, widget
 * refresh broadcasts, notifications, the settings screen's city search and scheduling, the
 * quick-settings tile, and the boot and connectivity receivers. Because weather state lives in
 * SettingsProvider, tests change settings before each update() call.
 */
package com.zalvevan.launcher.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalvevan.launcher.quicksettings.QSWeatherService;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.widgets.ForecastWeatherWidget;
import com.zalvevan.launcher.widgets.WeatherWidget;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;

/**
 * The weather parts as the app runs them, against the stand-in server of stubs/weather-server
 * serving its two places (Lisbon, Oslo), started here on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * One hour in milliseconds, the unit AlarmManager intervals and trigger times use.
     */
    private static final long HOUR = 3600 * 1000L;
    /**
     * Child server process shared by every test: started before the first test and destroyed after
     * the last.
     */
    private static Process server;
    private static String base;

    private Application app;
    /**
     * Counts ACTION_DATA_UPDATE broadcasts in the current test; JUnit creates a new instance per
     * test, so each test starts at zero.
     */
    private int updates;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs the server source file with the java launcher of the JVM running the tests; port
        // argument 0 lets the OS pick a free port.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/weather-server/WeatherServer.java", "0", "stubs/weather-server/places.json")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the server prints its first line on standard output, which must contain "
        // port N,".
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        base = "http://127.0.0.1:" + line.replaceAll(".* port (\\d+),.*", "$1");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both providers fetch from the local server, so results depend only on its places file.
        SettingsProvider.putString(app, OpenWeatherMapProvider.PREF_BASE_URL, base);
        SettingsProvider.putString(app, YahooWeatherProvider.PREF_BASE_URL, base);
        SettingsProvider.putString(app, "owm_api_key", "test-key");
        // With location permission and a GPS last-known fix at 38.70, -9.15, updates without a
        // custom city use these coordinates, and the server answers them as Lisbon.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.70);
        here.setLongitude(-9.15);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Registered on LocalBroadcastManager, so only local sends of ACTION_DATA_UPDATE are
        // counted; the tests show failed updates are counted too.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates++;
            }
        }, new IntentFilter(WeatherService.ACTION_DATA_UPDATE));
    }

    /** Runs the update that the app last started, as Android would run the started service. */
    private WeatherInfo runStartedUpdate() {
        // Consumes the next started-service intent, which must be an update request or the test
        // fails before any fetch runs.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(WeatherService.ACTION_UPDATE, intent.getAction());
        // onHandleIntent runs on the test thread, so the network fetch and storing finish before
        // the next line.
        Robolectric.buildService(WeatherService.class, intent).create().get().onHandleIntent(intent);
        // Delivers what the service posted to the main looper, such as LocalBroadcastManager's
        // queued broadcast, so the counters and widget intents are current.
        ShadowLooper.idleMainLooper();
        // Returns the stored data, so after a failed fetch it is still the previous result.
        return SettingsProvider.getWeatherData(app);
    }

    private WeatherInfo update() {
        WeatherService.startUpdate(app);
        return runStartedUpdate();
    }

    private int widgetRefreshes(Class<?> widget) {
        int count = 0;
        // Scans every broadcast sent so far in the test, so counts are cumulative across updates.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (ForecastWeatherWidget.WEATHER_REFRESH.equals(intent.getAction())
                    && intent.getComponent().getClassName().equals(widget.getName())) count++;
        }
        return count;
    }

    /**
     * Depth-first walk with an explicit stack. Each TextView's text gets a '|' terminator, so
     * tests can match "text|" as a whole value. Children are popped in reverse order, so the texts
     * do not follow layout order.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        ArrayDeque<View> views = new ArrayDeque<>();
        views.push(view);
        while (!views.isEmpty()) {
            View v = views.pop();
            if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
            // The instanceof test in the loop condition skips views that are not groups.
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views.push(((ViewGroup) v).getChildAt(i));
            }
        }
        return out.toString();
    }

    private String texts(RemoteViews views) {
        // Inflates the RemoteViews into a throwaway parent so their texts can be read as ordinary
        // views.
        return texts(views.apply(app, new FrameLayout(app)));
    }

    private PreferenceFragment openScreen() {
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // The activity is left running, because later setting changes in the same test expect the
        // screen to react.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("WeatherFragment");
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // Peeks without removing, so repeated calls see the same next alarm.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
    }

    @Test
    public void deviceLocationWeatherInMetricThenImperial() {
        // The default is metric: the server's Lisbon data gives 24°C and 18 km/h NW, at least five
        // daily forecasts and exactly twelve hourly ones.
        WeatherInfo info = update();
        assertEquals("Lisbon", info.getCity());
        assertEquals("24°C", info.getFormattedTemperature());
        assertEquals("18 km/h NW", info.getFormattedWind());
        assertTrue(info.getForecasts().size() >= 5);
        assertEquals(12, info.getHourForecasts().size());
        assertEquals(1, updates);
        // One successful update sends one data broadcast and one refresh broadcast to each widget
        // class.
        assertEquals(1, widgetRefreshes(WeatherWidget.class));
        assertEquals(1, widgetRefreshes(ForecastWeatherWidget.class));

        // Setting units to "1" selects imperial, so the same place reads 76°F and 11 mph.
        SettingsProvider.putString(app, "units", "1");
        info = update();
        assertEquals("76°F", info.getFormattedTemperature());
        assertEquals("11 mph NW", info.getFormattedWind());
        assertEquals(2, updates);
    }

    @Test
    public void customCityIsFetchedAndAnUnknownOneKeepsTheStoredWeather() {
        // With custom_location on, the city setting replaces the device location.
        SettingsProvider.putBoolean(app, "custom_location", true);
        SettingsProvider.putString(app, "weather_custom_location_city", "Oslo");
        assertEquals("12°C", update().getFormattedTemperature());
        assertEquals("Oslo", SettingsProvider.getWeatherData(app).getCity());

        // An unknown city makes the fetch fail, and the stored Oslo data is kept.
        SettingsProvider.putString(app, "weather_custom_location_city", "Atlantis");
        assertEquals("Oslo", update().getCity());
        // A failed update is announced too, so that the pages' spinners end; widgets are not told.
        assertEquals(2, updates);
        // Still only the one refresh from the first, successful update.
        assertEquals(1, widgetRefreshes(WeatherWidget.class));
    }

    @Test
    public void yahooGivesDailyForecastsInTheChosenUnit() {
        // Setting provider to "1" selects the other provider, which returns seven daily forecasts;
        // the low shows without a unit letter, 63°.
        SettingsProvider.putString(app, "provider", "1");
        SettingsProvider.putString(app, "units", "1");
        WeatherInfo info = update();
        assertEquals("Lisbon", info.getCity());
        assertEquals("76°F", info.getFormattedTemperature());
        assertEquals(7, info.getForecasts().size());
        assertEquals("63°", info.getFormattedLow());

        // A failed city lookup with this provider also keeps the previous temperature and is still
        // announced.
        SettingsProvider.putBoolean(app, "custom_location", true);
        SettingsProvider.putString(app, "weather_custom_location_city", "Atlantis");
        assertEquals("76°F", update().getFormattedTemperature());
        assertEquals(2, updates);
    }

    @Test
    public void notificationsShowTheWeatherAndGoWhenTurnedOff() {
        SettingsProvider.putBoolean(app, "enable_current_notif", true);
        SettingsProvider.putBoolean(app, "enable_forecast_notif", true);
        SettingsProvider.putBoolean(app, "custom_location", true);
        SettingsProvider.putString(app, "weather_custom_location_city", "Oslo");
        // With the secure-screen option on, the current notification gets public visibility.
        SettingsProvider.putBoolean(app, "weather_notif_show_secure", true);
        update();
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(Notification.VISIBILITY_PUBLIC, notifications.getNotification(
                NotificationUtil.CURRENT_WEATHER_NOTIFICATION).visibility);
        String current = texts(notifications.getNotification(
                NotificationUtil.CURRENT_WEATHER_NOTIFICATION).contentView);
        // The condition follows the temperature after two spaces within one TextView, as the '|'
        // terminators show.
        assertTrue(current, current.contains("Oslo|") && current.contains("12°C  Moderate rain|"));
        // Tomorrow's steps reach the day's low and high.
        String forecast = texts(notifications.getNotification(
                NotificationUtil.FORECAST_WEATHER_NOTIFICATION).contentView);
        assertTrue(forecast, forecast.contains("7° | 13°|"));

        // With the screen open, turning off each switch removes only its own notification: first
        // one is left, then none.
        openScreen();
        SettingsProvider.putBoolean(app, "enable_current_notif", false);
        assertNull(notifications.getNotification(NotificationUtil.CURRENT_WEATHER_NOTIFICATION));
        assertEquals(1, notifications.size());
        SettingsProvider.putBoolean(app, "enable_forecast_notif", false);
        assertEquals(0, notifications.size());
    }

    @Test
    public void screenSearchesTheCityAndStoresThePickedPlace() throws Exception {
        SettingsProvider.putBoolean(app, "custom_location", true);
        Preference city = openScreen().findPreference("weather_custom_location_city");
        // Picking the single Oslo match stores its location id, shows "Oslo, NO" as the summary
        // and starts an update, which runStartedUpdate then runs.
        search(city, "Oslo");
        assertEquals("3143244", SettingsProvider.getLocationId(app));
        assertEquals("Oslo, NO", city.getSummary());
        assertEquals("Oslo", runStartedUpdate().getCity());

        // A one-letter input matches several places, so a chooser dialog opens; picking item 0
        // stores that place's id.
        search(city, "o");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("2267057", SettingsProvider.getLocationId(app));

        search(city, "Atlantis");
        // No match shows a toast that quotes the input.
        assertEquals("No city found for \"Atlantis\"", ShadowToast.getTextOfLatestToast());
    }

    /** Types input into the city row and waits (bounded) for the search's progress to end. */
    private void search(Preference city, String input) throws InterruptedException {
        // Calls the row's change listener as the edit dialog's OK would; the search finishes off
        // the main thread, so the loop keeps idling the main looper to deliver its result.
        city.getOnPreferenceChangeListener().onPreferenceChange(city, input);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits at most 200 × 50 ms, about 10 s; on timeout the loop just ends and the following
        // assertions decide.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void screenChangesStartTheUpdateOrReschedule() {
        // The first update sets a last update time that the schedule check below depends on.
        update();
        openScreen();
        // A stored location id is present, so the provider switch can be seen to clear it while
        // starting an update.
        SettingsProvider.setLocationId(app, "2267057");
        SettingsProvider.putString(app, "provider", "1");
        assertEquals(WeatherService.ACTION_UPDATE, shadowOf(app).getNextStartedService().getAction());
        assertNull(SettingsProvider.getLocationId(app));
        SettingsProvider.putString(app, "units", "1");
        // Changing units or turning on the custom location each starts another update; every
        // getNextStartedService call consumes one queued intent.
        assertNotNull(shadowOf(app).getNextStartedService());
        SettingsProvider.putBoolean(app, "custom_location", true);
        assertNotNull(shadowOf(app).getNextStartedService());

        // Interval "3" means three hours: the repeating alarm is 3 × 3,600,000 = 10,800,000 ms and
        // first fires that long after the last update time.
        SettingsProvider.putString(app, "update_interval", "3");
        assertEquals(3 * HOUR, alarm().interval);
        assertEquals(SettingsProvider.getLastUpdateTime(app) + 3 * HOUR, alarm().triggerAtTime);
        // Interval "0" cancels the schedule, leaving no alarm.
        SettingsProvider.putString(app, "update_interval", "0");
        assertNull(alarm());
    }

    @Test
    public void tileShowsTheStoredWeather() {
        QSWeatherService tile = Robolectric.buildService(QSWeatherService.class).create().get();
        // Unparsable stored data leaves the tile label null instead of failing.
        SettingsProvider.putString(app, "weather_data", "not weather");
        tile.onStartListening();
        assertNull(tile.getQsTile().getLabel());

        update();
        tile.onStartListening();
        // The label is the formatted temperature, " - ", then the condition.
        assertEquals("24°C - Few clouds", tile.getQsTile().getLabel());
        // A tap opens the weather screen.
        tile.onClick();
        assertEquals(WeatherActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootReschedulesAndConnectivityStartsAnUpdate() {
        // After boot, the last update time is reset to 0 and the next alarm fires within an hour
        // of the last update's timestamp.
        long last = update().getTimestamp();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(0, SettingsProvider.getLastUpdateTime(app));
        assertTrue(alarm().triggerAtTime < last + HOUR);

        // A connectivity change that reports no connectivity starts nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        // A plain connectivity change, without EXTRA_NO_CONNECTIVITY, starts an update.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(WeatherService.ACTION_UPDATE, shadowOf(app).getNextStartedService().getAction());
    }
}
