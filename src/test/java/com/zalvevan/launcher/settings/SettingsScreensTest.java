/*
 * Drives the launcher's settings screens in Robolectric the way a user would. Each test builds the
 * settings host activity and taps a root row to push a preference screen. It then changes rows
 * through their switch, list or colour and number dialogs, and checks the stored value, the
 * summary and which dependent rows appear or vanish. All helpers share the activity field, and
 * screen() flushes the looper and pending fragment transactions before reading the container, so
 * every lookup sees the screen the last tap pushed. Several tests start the home activity first to
 * check that the running dock, top card or folder list follows a change made in settings.
 */
package com.zalvevan.launcher.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvevan.launcher.CyanideActivity;
import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.FakeCyanideActivity;
import com.zalvevan.launcher.FolderInfo;
import com.zalvevan.launcher.Hotseat;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.contacts.ContactSelectActivity;
import com.zalvevan.launcher.helpers.ShortcutService;
import com.zalvevan.launcher.preference.NumberPickerPreference;
import com.zalvevan.launcher.util.ThemeHelper;
import com.zalvevan.launcher.util.VaccineKeyHelper;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Every SettingsProvider read and write in these tests goes through this application, so
     * values stored by the screens can be checked directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * All helpers read this, so it must be set by open() or a direct build before row, tap or set
     * is called.
     */
    private Activity activity;

    /**
     * Idling runs queued clicks first, and executePendingTransactions then commits the fragment
     * replacement they queued; without both, findFragmentById could still return the previous
     * screen.
     */
    private PreferenceFragment screen() {
        ShadowLooper.idleMainLooper();
        activity.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.containerView);
    }

    /**
     * Returns null when the key is not on the shown screen, which tests use to assert that a row
     * is hidden.
     */
    private Preference row(String key) {
        return screen().findPreference(key);
    }

    /**
     * The MAIN intent with the HOME category starts the launcher as the home activity, and setup()
     * runs it through resume so its views exist before settings change anything.
     */
    private static CyanideLauncher startHome() {
        return Robolectric.buildActivity(CyanideLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
    }

    /**
     * A freshly built settings activity always shows the root screen, so each call starts from the
     * root whatever was shown before.
     */
    private void open(String rootRowKey) {
        activity = Robolectric.buildActivity(CyanideActivity.class).setup().get();
        tap(rootRowKey);
    }

    /** Taps the row with this key in the shown screen's list, as a user would. */
    private void tap(String key) {
        // The root adapter flattens categories and rows into one list, so the position is found by
        // identity rather than by the row's order among keys; the key must be on the shown screen,
        // because the search stops only on a match.
        Preference pref = row(key);
        ListView list = screen().getView().findViewById(android.R.id.list);
        ListAdapter adapter = screen().getPreferenceScreen().getRootAdapter();
        int i = 0;
        while (adapter.getItem(i) != pref) i++;
        // A click with a null view still reaches the list's item-click listener, which hands it to
        // the preference just as a touch would; the idle afterwards lets posted dialogs and
        // fragment commits run.
        list.performItemClick(null, i, adapter.getItemId(i));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Pre-order walk: a parent is added before its children, so controls come out in layout order,
     * which set() relies on to give the first SeekBar the alpha byte.
     */
    private static List<View> views(View view, List<View> found) {
        found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Changes a row through its switch or dialog; checks the stored value, its type and the summary. */
    private void set(String key, Object value) {
        // For a switch the tap alone toggles the value, so set(key, true) expects the switch to be
        // off beforehand; the dialog read below then goes unused.
        Preference pref = row(key);
        tap(key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (pref instanceof ListPreference) {
            // The dialog lists entries in the same order as the values, so the value's index is
            // also the item position; clicking it stores the value and closes the dialog.
            int i = ((ListPreference) pref).findIndexOfValue((String) value);
            dialog.getListView().performItemClick(null, i, i);
        } else if (pref instanceof DialogPreference) { // a colour or a number
            // Worked example for 0xff336699: the first SeekBar gets 0xff, the next 0x33, then
            // 0x66, then 0x99; the unsigned shift keeps the alpha byte from turning negative.
            int shift = 24; // the colour sliders: alpha, red, green, blue
            for (View v : views(dialog.getWindow().getDecorView(), new ArrayList<>())) {
                if (v instanceof SeekBar) {
                    ((SeekBar) v).setProgress(((Integer) value >>> shift) & 0xff);
                    shift -= 8;
                }
                if (v instanceof NumberPicker) ((NumberPicker) v).setValue((Integer) value);
            }
            // Sliders and pickers only change the dialog's state; the positive button is what
            // stores the value.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
        // assertEquals compares with equals(), so the stored type must match too: an Integer
        // passed here fails against a stored String or Long, and the message names the key.
        assertEquals(key, value, SettingsProvider.get(app).getAll().get(key));
        // Fetched again because a change can rebuild the screen, leaving the earlier Preference
        // object no longer shown.
        pref = row(key);
        if (pref instanceof ListPreference) {
            ListPreference list = (ListPreference) pref;
            if (!"custom".equals(value)) { // "custom" shows the app picked next
                // The summary must be the entry label for the chosen value, not the raw value.
                assertEquals(list.getEntries()[list.findIndexOfValue((String) value)], pref.getSummary());
            }
        } else if (pref instanceof DialogPreference) {
            // Colour rows show the ARGB text that convertToARGB makes from the int; number rows
            // show the plain number, so 15 must read "15".
            assertEquals(pref instanceof ColorPickerPreference ? ColorPickerPreference.convertToARGB(
                    (Integer) value) : String.valueOf(value), pref.getSummary());
        }
    }

    @Test
    public void everyRowOfTheRootScreenOpensItsScreenAndBackReturns() {
        // Built directly, so the root screen is shown without tapping any row.
        activity = Robolectric.buildActivity(CyanideActivity.class).setup().get();
        // No other package installed
        assertNull(row("pref_cyanidemods"));
        assertNotNull(row("pref_cyanide_plagued"));
        for (String key : new String[] {"pref_general", "pref_desktop", "pref_dock",
                "pref_custom_content", "pref_drawer", "pref_folders", "pref_gestures",
                "pref_custom_shortcuts", "pref_weather_settings", "pref_security", "pref_icons"}) {
            // The fragment class named on the row is read before the tap, since the tap replaces
            // the screen that holds the row.
            String expected = row(key).getFragment();
            tap(key);
            // Comparing class names proves the row pushed exactly the fragment it names.
            assertEquals(expected, screen().getClass().getName());
            // Back (Robolectric's onBackPressed only finishes)
            assertTrue(activity.getFragmentManager().popBackStackImmediate());
        }
    }

    @Test
    public void desktopRowsAreStoredAndOpenTheTopCardScreen() {
        // Rows are set in order because later rows depend on earlier switches.
        open("pref_desktop");
        set("page_transition_effect", "3");
        set("home_app_text_color", 0xff336699);
        set("home_app_text_size", 15);
        set("home_hide_labels", true);
        // Hiding labels removes the text size row from the rebuilt screen.
        assertNull(row("home_app_text_size"));
        // The rebuilt screen watches the system rotation setting once, not once per build.
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)).size());
        // Pushes the top card screen inside the same activity, so the following set calls act on
        // it; its colour rows exist only once the custom colours switch is on.
        tap("pref_top_widget");
        set("top_card_use_custom_colors", true); // brings the colour rows
        set("top_card_text_color", 0xff102030);
        set("top_card_show_events_period", "14");
        set("top_card_events_count", 5);
    }

    @Test
    public void dockRowsAreStoredForTheDock() {
        // The count set next must be read back by getDockSize, not only stored.
        open("pref_dock");
        set("dock_icon_count", 4);
        assertEquals(4, SettingsProvider.getDockSize(app));
        set("hotseat_background_color", 0x80123456);
        set("hotseat_background_style", "2");
        // Style "2" swaps the single colour row for the gradient's start row.
        assertNull(row("hotseat_background_color"));
        assertNotNull(row("hotseat_start_background_color"));
        set("home_show_dock", false);
        // Turning the dock off removes its size row, and a dialog must be left showing afterwards.
        assertNull(row("dock_icon_count"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theRunningDockFollowsItsStyleColoursImageAndSwitch() {
        // The launcher starts before settings so its dock is already listening when settings write
        // values; the same dock view is then checked in place.
        CyanideLauncher launcher = startHome();
        Hotseat dock = launcher.getHotseat();
        open("pref_dock");
        set("hotseat_background_color", 0x80123456);
        // The solid style paints the stored colour, alpha included, as a ColorDrawable.
        assertEquals(0x80123456, ((ColorDrawable) dock.getBackground()).getColor());
        set("hotseat_background_style", "2");
        set("hotseat_start_background_color", 0xffff0000);
        set("hotseat_center_background_color", 0xff00ff00);
        set("hotseat_end_background_color", 0xff0000ff);
        set("hotseat_background_gradient_orientation", "90");
        // With style "2", the three gradient colours are read in start, centre, end order, and
        // orientation "90" must map to BOTTOM_TOP.
        GradientDrawable gradient = (GradientDrawable) dock.getBackground();
        assertArrayEquals(new int[]{0xffff0000, 0xff00ff00, 0xff0000ff}, gradient.getColors());
        assertEquals(GradientDrawable.Orientation.BOTTOM_TOP, gradient.getOrientation());
        set("hotseat_background_style", "3");
        // Style "3" leaves a fully transparent background.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) dock.getBackground()).getColor());
        set("home_show_dock", false);
        assertEquals(View.GONE, dock.getVisibility());
        set("home_show_dock", true);
        assertEquals(View.VISIBLE, dock.getVisibility());

        set("hotseat_background_style", "1");
        // With style "1" the image row opens the system document picker for images.
        tap("hotseat_custom_background");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A resource URI in the app's own package lets the content resolver open the image under
        // Robolectric.
        Uri image = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.drawable.ic_restart);
        // The persistable grant flag is what lets the settings code take a persistable read
        // permission on the returned URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image).addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        assertEquals(image.toString(),
                SettingsProvider.getString(app, "hotseat_custom_background", null));
        // The image stays readable after a restart.
        assertEquals(image, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // With an image set, the dock's own background turns transparent and the image view
        // carries the picture.
        assertEquals(Color.TRANSPARENT,
                ((ColorDrawable) launcher.getHotseat().getBackground()).getColor());
        assertNotNull(launcher.getHotseat().mHotseatCustomImage.getDrawable());
        tap("hotseat_custom_background_reset");
        // The reset row stores an empty string rather than removing the key, and the dock's image
        // view is cleared.
        assertEquals("", SettingsProvider.getString(app, "hotseat_custom_background", null));
        assertNull(dock.mHotseatCustomImage.getDrawable());
    }

    @Test
    public void restoreWhileTheHomeScreenRunsShowsTheRestoredValues() {
        // Backup and restore need both storage permissions.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Stored before the launcher starts so the card reads them while it is created.
        SettingsProvider.putBoolean(app, "top_card_use_custom_colors", true);
        SettingsProvider.putBoolean(app, "search_bar_visibility", true);
        SettingsProvider.putInt(app, "top_card_text_color", Color.YELLOW);
        CyanideLauncher launcher = startHome();
        View search = launcher.findViewById(R.id.search_card);
        TextView temp = launcher.findViewById(R.id.current_temp);
        open("pref_general");
        // The backup captures the values stored above.
        tap("backup");
        // Written straight to the store after the backup; the running card reacts at once, which
        // hides the search bar.
        SettingsProvider.putBoolean(app, "search_bar_visibility", false);
        SettingsProvider.putInt(app, "top_card_text_color", Color.BLUE);
        assertEquals(View.GONE, search.getVisibility());
        // Restore must bring back the backed-up values and have the running card show them.
        tap("restore");
        assertEquals(app.getString(R.string.restore_complete_title), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(Color.YELLOW, temp.getCurrentTextColor());
    }

    @Test
    public void customColoursSwitchIsCurrentForEveryListenerOfTheRunningCard() {
        // Stored before launch so the card starts yellow with custom colours on.
        SettingsProvider.putInt(app, "top_card_text_color", Color.YELLOW);
        SettingsProvider.putBoolean(app, "top_card_use_custom_colors", true);
        TextView temp = startHome().findViewById(R.id.current_temp);
        open("pref_desktop");
        tap("pref_top_widget");
        // The card's views hear a change in no fixed order with the settings screen. These
        // listeners stand in any order beside them, and each must find the launcher's copy current.
        List<Boolean> current = new ArrayList<>();
        // Each of the 30 listeners hears each of the two changes once, giving 60 checks; each
        // compares the stored value with the launcher's static copy, so that copy must already be
        // updated whatever order the listeners run in.
        List<SharedPreferences.OnSharedPreferenceChangeListener> listeners = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            listeners.add((prefs, key) -> current.add(
                    prefs.getBoolean(key, false) == CyanideLauncher.mWidgetUseCustomColors));
            SettingsProvider.get(app).registerOnSharedPreferenceChangeListener(listeners.get(i));
        }
        set("top_card_use_custom_colors", false);
        // With custom colours off, the card's text falls back to white.
        assertEquals(Color.WHITE, temp.getCurrentTextColor());
        set("top_card_use_custom_colors", true);
        assertEquals(Color.YELLOW, temp.getCurrentTextColor());
        assertEquals(60, current.size());
        // A single false would mean some listener read a stale static copy.
        assertFalse(current.contains(false));
    }

    @Test
    public void defaultHomeRowAsksForTheHomeApp() {
        // The default home row sits on the root screen, so no screen is opened first.
        activity = Robolectric.buildActivity(CyanideActivity.class).setup().get();
        tap("default_home");
        // The row must start a home-category intent and leave the FakeCyanideActivity component
        // disabled.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, FakeCyanideActivity.class)));
    }

    @Test
    public void leftPageRowsAreStoredAndContactsRowOpensThePicker() {
        // Colour and number rows are set while the search bar and contacts rows are still shown.
        open("pref_custom_content");
        set("search_bar_background_color", 0xff445566);
        set("left_contacts_scroller_count", 20);
        // The contacts row must start ContactSelectActivity.
        tap("contacts_select");
        assertEquals(ContactSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        set("left_contacts_style", "1");
        // Contacts style "1" removes the contacts picker row.
        assertNull(row("contacts_select"));
        set("search_bar_visibility", false);
        // Turning the search bar off removes its colour row.
        assertNull(row("search_bar_background_color"));
    }

    @Test
    public void drawerAndFolderRowsAreStored() {
        // Drawer rows first, then a fresh settings activity for the folder screen.
        open("pref_drawer");
        set("app_drawer_use_light_status_bar", "2");
        set("app_drawer_bg_color", 0xff202020);
        set("app_drawer_hide_labels", true);
        // Hidden drawer labels remove the drawer text colour row.
        assertNull(row("app_drawer_app_text_color"));
        open("pref_folders");
        set("folder_background_color", 0xff303030);
        set("folder_stroke_width", 4);
        set("hide_folder_name", true);
        // Hidden folder names remove the folder icon text colour row.
        assertNull(row("folder_icon_text_color"));
        set("folder_stack_type", "1");
        // Stack type "1" removes the stroke width row.
        assertNull(row("folder_stroke_width"));
    }

    @Test
    public void badgeRowsFollowNotificationAccessAndStyle() {
        // Lists this package's component among the enabled notification listeners before the
        // screen is built, so the icons screen treats access as granted and drops the access row.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/.Listener");
        open("pref_icons");
        assertNull(row("notification_access"));
        // The badge text colour row appears only after badge style "1" is chosen.
        assertNull(row("badge_text_color"));
        set("badge_style", "1");
        set("badge_text_color", 0xff010203);
    }

    @Test
    public void customButtonActionStoresThePickedApp() {
        open("pref_gestures");
        set("home_button_action", "custom");
        // Choosing "custom" starts an activity picker for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
        // The picked intent points at the settings activity, so its title is known for the summary
        // check.
        Intent picked = new Intent(Intent.ACTION_MAIN).setClassName(app, CyanideActivity.class.getName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        // The pick is stored as the intent's URI string made by toUri(0).
        assertEquals(picked.toUri(0),
                SettingsProvider.getString(app, "home_button_action_custom", null));
        open("pref_gestures"); // the row names the picked activity
        // The row's summary must name the picked activity, so it equals that activity's title.
        assertEquals(activity.getTitle().toString(), row("home_button_action").getSummary().toString());
    }

    @Test
    public void customAppNotificationSwitchStartsAndStopsTheShortcutService() {
        // Each switch change must start ShortcutService with an action telling it to enable or
        // disable.
        open("pref_custom_shortcuts");
        set("custom_app_notification", true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShortcutService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.zalvevan.launcher.shortcuts.ACTION_ENABLED", started.getAction());
        set("custom_app_notification", false);
        assertEquals("com.zalvevan.launcher.shortcuts.ACTION_DISABLED",
                shadowOf(app).getNextStartedService().getAction());
        set("custom_app_notification_bg_color", 0xff224466);
        // The app dialog stores the first listed app once OK is pressed; the stored string must
        // hold an intent URI whose component is in this package.
        tap("notification_app_dialog");
        AlertDialog apps = (AlertDialog) ShadowDialog.getLatestDialog();
        apps.getListView().performItemClick(null, 0, 0);
        apps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(SettingsProvider.getString(app, "custom_app_notification_shortcuts", "")
                .contains("component=" + app.getPackageName() + "/"));
    }

    @Test
    public void generalRowsBackupRoundTripAndFontRow() {
        // Set up before the screen is built so the wave-to-wake row can be changed below.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        open("pref_general");
        // The font row is absent while the key package is not installed.
        assertNull(row("app_font_style"));
        // A restore with no backup yet must show the failure toast.
        tap("restore");
        assertEquals(app.getString(R.string.something_went_wrong_title),
                ShadowToast.getTextOfLatestToast());
        set("allow_wave_to_wake", true);
        tap("backup");
        assertEquals(app.getString(R.string.backup_complete_title), ShadowToast.getTextOfLatestToast());
        set("allow_wave_to_wake", false);
        SettingsProvider.putInt(app, "dock_icon_count", 6);
        tap("restore");
        // Restore brings wave-to-wake back and drops the key the backup lacked, so it replaces the
        // stored values rather than merging them.
        assertTrue(SettingsProvider.isWaveToWake(app));
        assertNull(SettingsProvider.get(app).getAll().get("dock_icon_count"));
        set("custom_theme", "3");
        // Theme "3" must map to THEME_LIGHT, and the change starts CyanideActivity again.
        assertEquals(ThemeHelper.THEME_LIGHT, ThemeHelper.getTheme(app));
        assertEquals(CyanideActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The font row shows only when the key package is installed.
        PackageInfo key = new PackageInfo();
        // Installing a package under VaccineKeyHelper.PACKAGE_NAME makes the font row appear once
        // the screen is rebuilt.
        key.packageName = VaccineKeyHelper.PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(key);
        // A fresh activity rebuilds the general screen with the package now present.
        open("pref_general");
        set("app_font_style", "2");
        // The list stores the string "2", which getFontStyle must read back as the int 2.
        assertEquals(2, SettingsProvider.getFontStyle(app, "app_font_style", 0));
    }

    @Test
    public void hostActivitiesShowTheirScreens() {
        // Each host activity must place its own fragment in the container; the "TopWidget" action
        // selects the top card screen in the settings activity.
        activity = Robolectric.buildActivity(DrawerFragmentActivity.class).setup().get();
        assertEquals(DrawerFragment.class, screen().getClass());
        activity = Robolectric.buildActivity(FolderOptionsActivity.class).setup().get();
        assertEquals(FolderFragment.class, screen().getClass());
        activity = Robolectric.buildActivity(SecurityOptionsActivity.class).setup().get();
        assertEquals(SecurityFragment.class, screen().getClass());
        activity = Robolectric.buildActivity(CyanideActivity.class, new Intent("TopWidget")).setup().get();
        assertEquals(TopWidgetFragment.class, screen().getClass());
    }

    @Test
    public void folderAppListAddsAndRemovesTheCheckedApp() {
        // The folder is handed over statically before the activity is built, since the list works
        // on that folder.
        FolderInfo folder = new FolderInfo();
        ShortcutInfoListActivity.setFolderInfo(folder);
        activity = Robolectric.buildActivity(ShortcutInfoListActivity.class).setup().get();
        RecyclerView list = screen().getView().findViewById(R.id.shortcut_recycler);
        // The first row's checkbox toggles the first listed app in and out of the folder.
        CheckBox box = list.getChildAt(0).findViewById(R.id.checkbox);
        box.performClick();
        assertEquals(1, folder.contents.size());
        box.performClick();
        assertTrue(folder.contents.isEmpty());

        // Scrolled: the checked row's holder is bound to another app, which the folder lacks.
        box.performClick();
        // Rebinding the checked row's holder to position 1 must not add or remove anything, so the
        // folder keeps exactly one app.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 1);
        assertEquals(1, folder.contents.size());
    }
}
