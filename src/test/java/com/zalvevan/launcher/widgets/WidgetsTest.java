/*
 * Checks the home-screen widgets under Robolectric through ShadowAppWidgetManager, which creates
 * widget instances and keeps the views last applied to each id. Weather data is written straight
 * into SettingsProvider, and the refresh broadcast that WeatherService sends is sent by hand, so
 * the widgets are tested without any network. Separate tests cover the current-weather widget, the
 * five-day forecast widget, the forecast widget's configure screen (driven through its preference
 * rows and colour dialogs), and the digital clock widget with its service and time-zone handling.
 * Helpers read texts and visibility from the stored widget views.
 */
package com.zalvevan.launcher.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.weather.WeatherInfo;
import com.zalvevan.launcher.weather.WeatherService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getViewFor(id) gives the views last applied for that widget, so reads always reflect the
     * latest update.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** Stores weather of one place; day i of its forecast has low temp - i and high temp + i. */
    private void storeWeather(String city, String condition, int code, float temp) {
        // Example with temp -3: lows and highs run -3/-3, -4/-2, and so on to -7/1 on day five (i
        // = 4).
        ArrayList<WeatherInfo.DayForecast> days = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            days.add(new WeatherInfo.DayForecast(temp - i, temp + i, temp, temp, temp, temp,
                    condition, code, true));
        }
        // The other fields are fixed, the timestamp is the current time and the hourly list is
        // empty.
        SettingsProvider.setWeatherData(app, new WeatherInfo(app, city, condition, code, temp, 60,
                10, 90, "06:00", "20:00", true, System.currentTimeMillis(), days,
                new ArrayList<WeatherInfo.HourForecast>()));
    }

    /** Sends the broadcast WeatherService sends to a widget after storing new data. */
    private void refresh(Class<?> widget) {
        // The explicit class makes only that widget provider receive the refresh.
        app.sendBroadcast(new Intent(ForecastWeatherWidget.WEATHER_REFRESH).setClass(app, widget));
        // Delivers the broadcast so the widget redraws before the assertions.
        ShadowLooper.idleMainLooper();
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private int visibility(int widgetId, int viewId) {
        return widgets.getViewFor(widgetId).findViewById(viewId).getVisibility();
    }

    private void assertNoServiceStarted() {
        // Any update requested earlier in the test and not yet consumed would make this fail.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void weatherWidgetShowsStoredWeatherRedrawsOnRefreshAndTapAsksForUpdate() {
        storeWeather("Oslo", "Snow", 16, -3);
        int id = widgets.createWidget(WeatherWidget.class, R.layout.weather_widget);
        // A stored -3 in the default metric unit shows as "-3°C".
        assertEquals("-3°C", text(id, R.id.current_temp));
        assertEquals("Snow", text(id, R.id.current_condition));
        ImageView icon = widgets.getViewFor(id).findViewById(R.id.current_weather_icon);
        assertNotNull(icon.getDrawable());
        // Drawing asks for no update, neither at once nor later.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNoServiceStarted();

        storeWeather("Lima", "Sunny", 32, 25);
        // New data shows only once the refresh broadcast reaches this widget class.
        refresh(WeatherWidget.class);
        assertEquals("25°C", text(id, R.id.current_temp));
        assertEquals("Sunny", text(id, R.id.current_condition));

        // Tapping anywhere on the widget starts WeatherService.
        widgets.getViewFor(id).performClick();
        assertEquals(WeatherService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void forecastWidgetShowsFiveDaysAndRefreshShowsProgressUntilNewData() throws Exception {
        storeWeather("Oslo", "Snow", 16, -3);
        // Read before the widget is created; day one shows today's short weekday name in the
        // default locale.
        Calendar day = Calendar.getInstance();
        int id = widgets.createWidget(ForecastWeatherWidget.class, R.layout.forecast_weather_widget);
        assertEquals(day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()),
                text(id, R.id.content_item_day_one));
        // Day five is four days later.
        day.add(Calendar.DATE, 4);
        assertEquals(day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()),
                text(id, R.id.content_item_day_five));
        // Day one (i = 0) has low = high = -3; day five (i = 4) has -3 - 4 = -7 and -3 + 4 = 1.
        assertEquals("-3° | -3°", text(id, R.id.content_item_temp_day_one));
        assertEquals("-7° | 1°", text(id, R.id.content_item_temp_day_five));
        assertNoServiceStarted();

        // The process restarts: the views built in the old one are gone before the tap.
        Field views = ForecastWeatherWidget.class.getDeclaredField("expandedContent");
        views.setAccessible(true);
        views.set(null, null);
        // The refresh tap goes out as a broadcast, which must be the last one sent and be
        // addressed to the forecast widget class.
        widgets.getViewFor(id).findViewById(R.id.refresh).performClick();
        ShadowLooper.idleMainLooper();
        ArrayList<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        assertEquals(new ComponentName(app, ForecastWeatherWidget.class),
                sent.get(sent.size() - 1).getComponent());
        // While the update is pending, the day list is hidden, the update layout is shown and an
        // update start is queued.
        assertEquals(View.GONE, visibility(id, R.id.weather_days_container));
        assertEquals(View.VISIBLE, visibility(id, R.id.update_layout));
        assertEquals(WeatherService.ACTION_UPDATE, shadowOf(app).getNextStartedService().getAction());

        storeWeather("Lima", "Sunny", 32, 25);
        // Fresh data plus a refresh swaps the layouts back; with temp 25 and i = 4, day five reads
        // 21° | 29°.
        refresh(ForecastWeatherWidget.class);
        assertEquals(View.VISIBLE, visibility(id, R.id.weather_days_container));
        assertEquals(View.GONE, visibility(id, R.id.update_layout));
        assertEquals("21° | 29°", text(id, R.id.content_item_temp_day_five));
    }

    /** Clicks the row of the preference with this key on the configure screen. */
    private void clickRow(Activity activity, String key) {
        // Rows are found by preference key and clicked through the list with a null view, which
        // reaches the preference's own click handling.
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof android.preference.Preference
                    && key.equals(((android.preference.Preference) item).getKey())) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when no row has that key.
        throw new AssertionError("no row " + key);
    }

    /** Picks a colour in a colour row's dialog with its alpha, red, green and blue sliders. */
    private void pickColour(Activity activity, String key, int color) {
        clickRow(activity, key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The sliders, found in child order, are taken as alpha, red, green and blue; shifts 24,
        // 16, 8 and 0 extract each byte, so 0x80405060 gives 0x80, 0x40, 0x50 and 0x60.
        int shift = 24;
        ViewGroup window = (ViewGroup) dialog.getWindow().getDecorView();
        for (SeekBar bar : seekBars(window, new ArrayList<SeekBar>())) {
            // The unsigned shift plus the mask gives 0 to 255 per channel, even when alpha sets
            // the sign bit as in 0xff102030.
            bar.setProgress((color >>> shift) & 0xff);
            shift -= 8;
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Collects SeekBars depth-first in child order into found and returns the same list.
     */
    private static ArrayList<SeekBar> seekBars(ViewGroup group, ArrayList<SeekBar> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SeekBar) found.add((SeekBar) child);
            else if (child instanceof ViewGroup) seekBars((ViewGroup) child, found);
        }
        return found;
    }

    @Test
    public void configureScreenStoresChoicesSetsUpTheWidgetAndReturnsItsId() {
        storeWeather("Oslo", "Snow", 16, -3);
        int id = 42;
        // Binds the id to the forecast widget provider, as the launcher does before opening the
        // configure screen.
        widgets.bindAppWidgetId(id, new ComponentName(app, ForecastWeatherWidget.class));
        Activity screen = Robolectric.buildActivity(ForecastWeatherWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();

        clickRow(screen, "forecast_weather_widget_icon_type");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, SettingsProvider.getListValue(app, "forecast_weather_widget_icon_type", 0));
        pickColour(screen, "forecast_weather_widget_text_color", 0xff102030);
        pickColour(screen, "forecast_weather_widget_bg_color", 0x80405060);
        assertEquals(0xff102030, SettingsProvider.getInt(app, "forecast_weather_widget_text_color", -1));
        assertEquals(0x80405060, SettingsProvider.getInt(app, "forecast_weather_widget_bg_color", 0));
        // Changing settings alone gives no success result; the result stays cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // The add row finishes with RESULT_OK, returns the same widget id and draws the widget in
        // the chosen colours.
        clickRow(screen, "add_widget_button");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        View widget = widgets.getViewFor(id);
        assertEquals(0xff102030, ((TextView) widget.findViewById(R.id.content_item_day_one))
                .getCurrentTextColor());
        // The background keeps the chosen 0x80 alpha.
        assertEquals(0x80405060, ((ColorDrawable) widget.getBackground()).getColor());
    }

    @Test
    public void configureScreenWithoutWidgetIdCancels() {
        Activity screen = Robolectric.buildActivity(ForecastWeatherWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID)).setup().get();
        // An invalid widget id makes the screen finish at once with RESULT_CANCELED.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    private String now() {
        // Current time in the app's time format, for comparison with the clock text.
        return DateFormat.getTimeFormat(app).format(new Date());
    }

    /** Runs the step and checks the clock then shows the time of just before or after it. */
    private void assertClockShowsNow(int id, Runnable step) {
        // The minute can roll over during the step, so the time read either before or after it is
        // accepted.
        String before = now();
        step.run();
        String shown = text(id, R.id.clock_time);
        assertTrue(shown, shown.equals(before) || shown.equals(now()));
    }

    @Test
    public void clockWidgetServiceShowsCurrentTimeAndFollowsTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Starts in GMT; the original default zone is restored in finally so other tests are
            // unaffected.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
            int id = widgets.createWidget(DigitalClockWidget.class, R.layout.digital_clock_widget);
            // Creating the widget starts a service, and its intent is resolved through the package
            // manager to check that it maps to ClockWidgetService.
            final Intent start = shadowOf(app).getNextStartedService();
            assertEquals(ClockWidgetService.class.getName(), app.getPackageManager()
                    .resolveService(start, 0).serviceInfo.name);
            // Runs the service's start command with flags 0 and start id 1.
            assertClockShowsNow(id, () ->
                    Robolectric.buildService(ClockWidgetService.class, start).create()
                            .startCommand(0, 1));
            String gmt = text(id, R.id.clock_time);

            assertClockShowsNow(id, () -> {
                TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
                app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
                ShadowLooper.idleMainLooper();
            });
            // GMT+05:30 is five and a half hours from GMT, so the shown time must change.
            assertTrue(!gmt.equals(text(id, R.id.clock_time)));

            // Disabling the clock widget stops the clock service.
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                    .setClass(app, DigitalClockWidget.class));
            ShadowLooper.idleMainLooper();
            assertEquals(ClockWidgetService.class.getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
