/*
 * Drives the first-run welcome flow under Robolectric. Each test grants some runtime permissions
 * and sets up the home activity, then builds the welcome activity from the intent that home
 * started, so the flow opens the way a first launch opens it. Helpers read view visibility and the
 * pager position. They also answer page two's permission request by pausing, granting, delivering
 * the results and resuming, in that order. The tests check the permission rows, the unit switch,
 * the wallpaper page's exit to home, and the order in which later pages follow.
 */
package com.zalvevan.launcher.util.welcome;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The welcome pages as the home activity opens them on the first run. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * The shared application, whose shadow records granted permissions and the activities started
     * from it; every helper reads or changes it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WelcomeActivity> controller;
    private WelcomeActivity activity;

    /** Grants these permissions, starts home, then the welcome screen it asks for. */
    private void start(String... granted) {
        shadowOf(app).grantPermissions(granted);
        Robolectric.buildActivity(CyanideLauncher.class).setup();
        // The intent is taken off the shadow's queue of started activities, so the welcome
        // activity is built from exactly what home asked for.
        controller = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    private int shown(int id) {
        // Returns a View visibility constant such as VISIBLE or GONE, which the tests compare
        // directly.
        return activity.findViewById(id).getVisibility();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.welcome_pager);
    }

    /** Answers the permission request of page two as the system does, around a pause. */
    private void answer(int[] results, String... granted) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The results array is positional, so page two must have asked for exactly the permissions
        // it declares, in the same order.
        assertArrayEquals(WelcomePageTwoFragment.NEEDED_PERMISSIONS, asked.requestedPermissions);
        // Grants and results arrive while the activity is paused, as with the system dialog, so
        // anything the activity checks on resume already sees the new grants.
        controller.pause();
        shadowOf(app).grantPermissions(granted);
        // Each entry is a PackageManager result: 0 is PERMISSION_GRANTED and -1 is
        // PERMISSION_DENIED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        controller.resume();
    }

    @Test
    public void permissionRowsHideAsTheyAreGrantedAndADeniedOneStays() {
        start();
        assertEquals(View.VISIBLE, shown(R.id.location_layout));
        activity.findViewById(R.id.check_perms_button).performClick();
        // One entry is denied and the shadow grants only location and calendar, so those two rows
        // hide while contacts stays visible and the pager stays on page 0.
        answer(new int[]{0, -1, 0}, ACCESS_FINE_LOCATION, READ_CALENDAR);
        assertEquals(View.GONE, shown(R.id.location_layout));
        assertEquals(View.GONE, shown(R.id.calendar_layout));
        assertEquals(View.VISIBLE, shown(R.id.contacts_layout));
        assertEquals(0, pager().getCurrentItem());

        activity.findViewById(R.id.check_perms_button).performClick();
        // Once contacts is also granted, every needed permission is held and the pager advances to
        // position 1.
        answer(new int[]{0, 0, 0}, READ_CONTACTS);
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void theUnitSwitchChoosesImperialOrMetric() {
        start(ACCESS_FINE_LOCATION);
        assertEquals(View.VISIBLE, shown(R.id.weather_unit_layout));
        activity.findViewById(R.id.weather_unit_switch).performClick();
        // The first click gives imperial with the imperial label, and the second click returns to
        // metric.
        assertFalse(SettingsProvider.isMetric(app));
        assertEquals(activity.getString(R.string.unit_imperial),
                ((TextView) activity.findViewById(R.id.weather_unit_text)).getText());
        activity.findViewById(R.id.weather_unit_switch).performClick();
        assertTrue(SettingsProvider.isMetric(app));
    }

    @Test
    public void pageThreeSetsTheWallpaperAndGoesHomeForGood() {
        start();
        // Position 2 is the wallpaper page.
        pager().setCurrentItem(2);
        activity.findViewById(R.id.set_wallpaper_button).performClick();
        // The bitmap set as the system wallpaper is as wide as the display.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, shadowOf(
                WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        // Home is started only after the main looper advances, so one second of simulated time is
        // idled first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CyanideLauncher.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Launching home a second time starts nothing, so the welcome flow is recorded as done and
        // does not return.
        Robolectric.buildActivity(CyanideLauncher.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void afterThePermissionsComeNotificationAccessThenTheWallpaperPage() {
        // With the permissions already granted, page two moves on by itself.
        start(ACCESS_FINE_LOCATION, READ_CONTACTS);
        // With the permissions already held, the request button is hidden.
        assertEquals(View.GONE, shown(R.id.check_perms_button));
        // The automatic advance waits on the main looper, and 500 ms of simulated time is enough
        // for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, pager().getCurrentItem());
        // Position 1 holds the notification-access page, page four, and not page three.
        assertTrue(page(1) instanceof WelcomePageFourFragment);
        page(1).getView().findViewById(R.id.notification_access).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
        // Advances directly without coming back from the settings screen; position 2 must then be
        // the wallpaper page.
        activity.moveToNext();
        assertEquals(2, pager().getCurrentItem());
        assertTrue(page(2) instanceof WelcomePageThreeFragment);
    }

    private Fragment page(int position) {
        // Uses the tag that FragmentPagerAdapter gives its items ("android:switcher:" plus pager
        // id and position), so the lookup only works while the pager uses that kind of adapter.
        return activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.welcome_pager + ":" + position);
    }
}
