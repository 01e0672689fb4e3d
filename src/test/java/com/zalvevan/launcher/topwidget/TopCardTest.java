/*
 * Exercises the home page's top card through a running CyanideLauncher. Tests store weather,
 * calendar events and colour settings, start the home activity, then click, pull and change
 * settings and check texts, icons, panels, started intents and animations. Weather reaches the
 * card through SettingsProvider plus a local broadcast, calendar rows come from a stub provider,
 * and settings are written straight to SettingsProvider for the card's listeners. setUp clears the
 * broadcast singleton and registers the provider before each launch; calendar results load in the
 * background and are polled with a bounded wait.
 */
package com.zalvevan.launcher.topwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Instances;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.calendar.StubCalendarProvider;
import com.zalvevan.launcher.CyanideActivity;
import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.util.welcome.WelcomeActivity;
import com.zalvevan.launcher.weather.WeatherActivity;
import com.zalvevan.launcher.weather.WeatherInfo;
import com.zalvevan.launcher.weather.WeatherService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home page's top card, run through the home activity. */
@RunWith(RobolectricTestRunner.class)
public class TopCardTest {
    /**
     * One hour in milliseconds, used to place events relative to now.
     */
    private static final long HOUR = 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private CyanideLauncher launcher;

    @Before
    public void setUp() {
        // The singleton passes its first Application to receivers; each test has a new one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        SettingsProvider.putBoolean(app, WelcomeActivity.WELCOME_DONE, true);
        // Registers the stub under the real calendar authority, so inserts and queries made by the
        // test and by the card reach the same data.
        Robolectric.setupContentProvider(StubCalendarProvider.class, CalendarContract.AUTHORITY);
    }

    private void startHome(WeatherInfo stored) {
        // Stored before the launch so the card reads it while created; null leaves no weather,
        // giving the empty card.
        if (stored != null) SettingsProvider.setWeatherData(app, stored);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        launcher = Robolectric.buildActivity(CyanideLauncher.class, home).setup().get();
    }

    /** Forecast day i has condition code + i, high temp + 10 + i, low temp - i. */
    private WeatherInfo weather(String city, int code, float temp) {
        // Worked example for weather("Lyon", 30, 20): day 3 has code 33, high 33 and low 17, which
        // the day-three check relies on.
        ArrayList<WeatherInfo.DayForecast> days = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            days.add(new WeatherInfo.DayForecast(temp - i, temp + 10 + i, temp, temp, temp, temp,
                    "c", code + i, true));
        }
        return new WeatherInfo(app, city, "c", code, temp, 50, 10, 90, "6:00", "18:00", true,
                System.currentTimeMillis(), days, new ArrayList<WeatherInfo.HourForecast>());
    }

    /** Stores new weather and announces it, as WeatherService does after a fetch. */
    private void weatherArrives(WeatherInfo info) {
        // The store is written before the broadcast, since receivers read the stored weather when
        // they hear it.
        SettingsProvider.setWeatherData(app, info);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(WeatherService.ACTION_DATA_UPDATE));
        // Runs the receivers and the view updates they post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each event lasts one hour from begin and is not all-day.
     */
    private void addEvent(long id, String title, long begin) {
        ContentValues v = new ContentValues();
        v.put(Instances.EVENT_ID, id);
        v.put(Instances.TITLE, title);
        v.put(Instances.BEGIN, begin);
        v.put(Instances.END, begin + HOUR);
        v.put(Instances.ALL_DAY, 0);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // Unchecked cast: the caller's target type must match the view's real class or a
        // ClassCastException follows at the call site.
        return (T) launcher.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int textColor(int id) {
        return ((TextView) view(id)).getCurrentTextColor();
    }

    private Intent click(int id) {
        // Returns the next activity the launcher started, or null if the click started none.
        view(id).performClick();
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The SwipeRefreshLayout's gesture ends in an animation Robolectric never runs. */
    private void pullDown(int id) {
        // Calls the layout's refresh listener directly, the same call a finished pull would make.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(view(id), "mListener").onRefresh();
    }

    private int res(String name, String type) {
        // getIdentifier returns 0 for a missing name, which then fails the comparison.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private void assertIcon(int code, int id) {
        // Code 33 must show the drawable named weather_33, checked by the resource the drawable
        // was created from.
        assertEquals(res("weather_" + code, "drawable"),
                shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId());
    }

    private int tint(int id) {
        // Reads the tint from the VectorDrawable's internal state, so the icon must be a vector
        // drawable with a tint set.
        Object state = ReflectionHelpers.getField(((ImageView) view(id)).getDrawable(), "mVectorState");
        return ((ColorStateList) ReflectionHelpers.getField(state, "mTint")).getDefaultColor();
    }

    private List<String> shownEvents() {
        RecyclerView list = view(R.id.calendar_recycler);
        // An unlaid RecyclerView has no children; measuring and laying it out in a 320 by 2000
        // area creates a row for every event shown.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.calendar_event_location))
                    .getText().toString());
        }
        return titles;
    }

    /** Waits (bounded) for the background load to reach the list, then compares. */
    private void assertEvents(String... titles) throws InterruptedException {
        // Up to 500 tries of 10 ms, about five seconds, idling the main looper each time so
        // results posted from the background load reach the list.
        for (int i = 0; i < 500 && !Arrays.asList(titles).equals(shownEvents()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(titles), shownEvents());
    }

    private void assertPanel(int shown) {
        for (int id : new int[]{R.id.current_weather_view, R.id.detailed_widget_weather, R.id.calendar_events_layout}) {
            // Exactly the given panel is visible; the other two must not be.
            assertEquals(id == shown, view(id).getVisibility() == View.VISIBLE);
        }
    }

    private void assertForecastSlots(WeatherInfo w) {
        for (int i = 0; i < 5; i++) {
            WeatherInfo.DayForecast day = w.getForecasts().get(i);
            // The detailed panel shows "high | low" per day, unlike the "high/low" text of the
            // current panel.
            assertEquals(day.getFormattedHigh() + " | " + day.getFormattedLow(),
                    text(res("forecast_temp_text_" + i, "id")));
            assertIcon(day.getConditionCode(), res("forecast_image_" + i, "id"));
        }
    }

    @Test
    public void currentWeatherShowsTheStoredWeatherAndItsTapsLeadWhereTheCodeSays() {
        WeatherInfo w = weather("Lyon", 30, 20);
        startHome(w);
        assertEquals("Lyon", text(R.id.current_place));
        assertEquals(w.getFormattedTemperature(), text(R.id.current_temp));
        // The current icon comes from the stored condition code 30.
        assertIcon(30, R.id.widget_current_weather_icon);
        WeatherInfo.DayForecast third = w.getForecasts().get(3);
        assertEquals(third.getFormattedHigh() + "/" + third.getFormattedLow(), text(R.id.day_three_temp_text));
        // Day three has code 30 + 3.
        assertIcon(33, R.id.day_three_image);

        // Each tappable part of the card starts its own intent; the icon opens the settings
        // activity with the "TopWidget" action, which shows the top card screen.
        assertEquals(WeatherActivity.class.getName(), click(R.id.current_place).getComponent().getClassName());
        Intent settings = click(R.id.widget_current_weather_icon);
        assertEquals(CyanideActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("TopWidget", settings.getAction());
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, click(R.id.current_time).getAction());
        // A long press on the time asks to set an alarm rather than show them.
        view(R.id.current_time).performLongClick();
        assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(launcher).getNextStartedActivity().getAction());
        // Tapping the date text switches to the calendar panel.
        click(R.id.today_text);
        assertPanel(R.id.calendar_events_layout);
    }

    @Test
    public void detailedWeatherShowsFiveDaysAndPullDownBringsNewWeatherToBothPanels() {
        WeatherInfo lyon = weather("Lyon", 30, 20);
        startHome(lyon);
        // A forecast day opens the detailed panel with all five days.
        view(R.id.day_two_layout).performClick();
        assertPanel(R.id.detailed_widget_weather);
        assertForecastSlots(lyon);
        view(R.id.current_weather).performClick();
        assertPanel(R.id.current_weather_view);

        // Pulling starts the spinner and must start WeatherService with its update action; other
        // services started at launch are skipped.
        pullDown(R.id.weather_swipe_refresh);
        assertTrue(((SwipeRefreshLayout) view(R.id.weather_swipe_refresh)).isRefreshing());
        Intent update;
        do {
            update = shadowOf(app).getNextStartedService();
        } while (!update.getComponent().getClassName().equals(WeatherService.class.getName()));
        assertEquals(WeatherService.ACTION_UPDATE, update.getAction());
        // Here the update fails (no location): the spinner ends and the stored weather stays.
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(WeatherService.class, update)
                .create().get(), "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, update));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((SwipeRefreshLayout) view(R.id.weather_swipe_refresh)).isRefreshing());
        assertEquals("Lyon", text(R.id.current_place));

        // A successful update reaches both panels through the broadcast, and the spinner stays
        // off.
        WeatherInfo oslo = weather("Oslo", 5, -3);
        weatherArrives(oslo);
        assertEquals("Oslo", text(R.id.current_place));
        assertEquals(oslo.getFormattedTemperature(), text(R.id.current_temp));
        assertFalse(((SwipeRefreshLayout) view(R.id.weather_swipe_refresh)).isRefreshing());
        assertForecastSlots(oslo);
    }

    @Test
    public void calendarListsTheEventsOfThePeriodFollowsChangesAndOpensThem() throws Exception {
        // Granted before launch so the calendar panel loads events rather than asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        long now = System.currentTimeMillis();
        // Events at one hour, three days and ten days from now, to test the period limits.
        addEvent(7, "Dentist", now + HOUR);
        addEvent(8, "Trip", now + 3 * 24 * HOUR);
        addEvent(9, "Far", now + 10 * 24 * HOUR);
        startHome(null);
        click(R.id.today_text);
        // The default period is the next seven days.
        assertEvents("Dentist", "Trip");
        // The new period is only read on the next load, which the pull starts.
        SettingsProvider.putString(app, "top_card_show_events_period", "14");
        pullDown(R.id.events_refresh);
        assertEvents("Dentist", "Trip", "Far");
        // An event made while the card shows: the provider's change reloads the list.
        addEvent(10, "Lunch", now + 2 * HOUR);
        assertEvents("Dentist", "Lunch", "Trip");
        // The count limit applies at once and keeps only the earliest event.
        SettingsProvider.putInt(app, "top_card_events_count", 1);
        assertEvents("Dentist");

        ((RecyclerView) view(R.id.calendar_recycler)).getChildAt(0).findViewById(R.id.cardview).performClick();
        // Tapping a row opens the event by its id, 7 for the first event.
        Intent open = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("content://com.android.calendar/events/7"), open.getData());
        // The add button starts an insert for a new calendar event.
        Intent insert = click(R.id.add_event);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("vnd.android.cursor.item/event", insert.getType());
        // Going back returns to the current weather panel.
        click(R.id.go_back);
        assertPanel(R.id.current_weather_view);
    }

    @Test
    public void withoutCalendarPermissionTheTextAsksTheLauncherAndAGrantShowsTheList() throws Exception {
        // No calendar permission is granted in this test.
        addEvent(7, "Dentist", System.currentTimeMillis() + HOUR);
        startHome(null);
        click(R.id.today_text);
        // Without permission the card shows the request text in place of the list.
        assertEquals(View.VISIBLE, view(R.id.need_permissions_text).getVisibility());
        assertEquals(View.GONE, view(R.id.events_refresh).getVisibility());

        view(R.id.need_permissions_text).performClick();
        // The text asks the launcher for only READ_CALENDAR.
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_CALENDAR), Arrays.asList(asked));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Feeding back the launcher's own request code routes the grant to the card, which then
        // loads and shows the list.
        launcher.onRequestPermissionsResult(shadowOf(launcher).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEvents("Dentist");
        assertEquals(View.VISIBLE, view(R.id.events_refresh).getVisibility());
    }

    @Test
    public void coloursGradientAndIconColourFollowTheSettings() {
        // All colours are stored before launch so the card is first drawn with them.
        SettingsProvider.putBoolean(app, "top_card_use_custom_colors", true);
        SettingsProvider.putBoolean(app, "top_card_use_gradient_background", true);
        SettingsProvider.putInt(app, "top_widget_card_start_background_color", Color.RED);
        SettingsProvider.putInt(app, "top_widget_card_center_background_color", Color.GREEN);
        SettingsProvider.putInt(app, "top_widget_card_end_background_color", Color.BLUE);
        SettingsProvider.putString(app, "top_widget_card_background_gradient_orientation", "90");
        SettingsProvider.putInt(app, "top_card_text_color", Color.YELLOW);
        SettingsProvider.putInt(app, "top_card_info_text_color", Color.CYAN);
        SettingsProvider.putInt(app, "top_card_image_color", Color.MAGENTA);
        startHome(weather("Lyon", 30, 20));
        GradientDrawable background = (GradientDrawable) view(R.id.top_widget_view).getBackground();
        // Orientation "90" must map to BOTTOM_TOP, with colours in start, centre, end order.
        assertTrue(Arrays.equals(new int[]{Color.RED, Color.GREEN, Color.BLUE}, background.getColors()));
        assertEquals(GradientDrawable.Orientation.BOTTOM_TOP, background.getOrientation());
        assertEquals(Color.YELLOW, textColor(R.id.current_temp));
        assertEquals(Color.CYAN, textColor(R.id.current_place));
        assertEquals(Color.MAGENTA, tint(R.id.widget_current_weather_icon));

        // A colour chosen after new weather came reaches every icon shown.
        weatherArrives(weather("Oslo", 10, -3));
        SettingsProvider.putInt(app, "top_card_image_color", Color.GRAY);
        assertEquals(Color.GRAY, tint(R.id.widget_current_weather_icon));
        assertEquals(Color.GRAY, tint(R.id.day_one_image));

        // The launcher's preferenceChanged is called by hand with the changed key, which applies
        // the solid colour as a PaintDrawable.
        SettingsProvider.putBoolean(app, "top_card_use_gradient_background", false);
        SettingsProvider.putInt(app, "top_widget_card_solid_background_color", Color.DKGRAY);
        launcher.preferenceChanged("top_widget_card_solid_background_color");
        PaintDrawable solid = (PaintDrawable) view(R.id.top_widget_view).getBackground();
        assertEquals(Color.DKGRAY, solid.getPaint().getColor());

        // Custom colours off: every text turns white at the next colour change.
        SettingsProvider.putBoolean(app, "top_card_use_custom_colors", false);
        launcher.preferenceChanged("top_card_use_custom_colors");
        SettingsProvider.putInt(app, "top_card_text_color", Color.BLUE);
        for (int id : new int[]{R.id.current_temp, R.id.day_one_day_text, R.id.day_three_day_text}) {
            assertEquals(Color.WHITE, textColor(id));
        }
    }

    @Test
    public void emptyCardOpensTheWeatherScreenAndPanelsChangeWithTheChosenAnimation() {
        // With no stored weather the card shows its empty view, which opens the weather screen.
        startHome(null);
        assertEquals(WeatherActivity.class.getName(), click(android.R.id.empty).getComponent().getClassName());
        click(R.id.today_text);
        // The default change animation starts with a scale.
        AnimationSet in = (AnimationSet) view(R.id.calendar_events_layout).getAnimation();
        assertTrue(in.getAnimations().get(0) instanceof ScaleAnimation);

        // Animation "4" is read at the next panel change: it rotates the incoming panel and
        // translates the outgoing one.
        SettingsProvider.putString(app, "top_card_view_change_animation", "4");
        click(R.id.go_back);
        in = (AnimationSet) view(R.id.current_weather_view).getAnimation();
        AnimationSet out = (AnimationSet) view(R.id.calendar_events_layout).getAnimation();
        assertTrue(in.getAnimations().get(0) instanceof RotateAnimation);
        assertTrue(out.getAnimations().get(0) instanceof TranslateAnimation);
    }
}
