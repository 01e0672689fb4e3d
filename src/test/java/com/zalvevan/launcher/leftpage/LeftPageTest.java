/*
 * Drives the left page (CustomPage) inside a running home activity: the weather card, the search
 * box, the quick-app bar, its colour and visibility settings, and the contacts bar with its
 * picker. AsyncTasks go to a paused executor, and settle alternates running them with advancing
 * the main looper, so every user step is followed by settle before asserting. Weather arrives as
 * stored data plus a local broadcast. Contacts come from a stub contacts provider and reach the
 * bar either through the picker's selection database or, in the frequent style, through the
 * database BackgroundWorkerService fills. Static singletons are cleared in the constructor because
 * every test runs with a new application.
 */
package com.zalvevan.launcher.leftpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ISearchManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.QuickContact;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.providers.contacts.StubContactsProvider;
import com.zalvevan.launcher.BackgroundWorkerService;
import com.zalvevan.launcher.CustomPage;
import com.zalvevan.launcher.CyanideActivity;
import com.zalvevan.launcher.ItemInfo;
import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.LauncherAppState;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.contacts.Contact;
import com.zalvevan.launcher.contacts.ContactDatabaseHelper;
import com.zalvevan.launcher.contacts.ContactSelectActivity;
import com.zalvevan.launcher.contacts.ContactsAdapter;
import com.zalvevan.launcher.contacts.UserSelectedContactDatabaseHelper;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.util.CustomApp;
import com.zalvevan.launcher.weather.WeatherActivity;
import com.zalvevan.launcher.weather.WeatherInfo;
import com.zalvevan.launcher.weather.WeatherService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The left page (CustomPage) in the running home activity, and the contacts it shows. */
@RunWith(RobolectricTestRunner.class)
public class LeftPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the AsyncTasks the page queues until settle runs them, so their order is
     * deterministic.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();
    private CyanideLauncher launcher;
    private CustomPage page;

    public LeftPageTest() {
        // Installed before any activity starts, so every AsyncTask of the test lands in the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Singletons from an earlier test hold its application, files and pages.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LauncherAppState.class, "sInstance", null);
        ReflectionHelpers.setStaticField(UserSelectedContactDatabaseHelper.class, "sInstance", null);
    }

    /** Runs the queued AsyncTasks and the main looper (the page's receivers start after 1 s). */
    private void settle() {
        // Three rounds cover tasks whose results post to the looper and queue further tasks. Each
        // round moves the clock one second, three in all.
        for (int i = 0; i < 3; i++) {
            tasks.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
    }

    private void startHome() {
        // A HOME intent starts the activity the way the home button would.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        launcher = Robolectric.buildActivity(CyanideLauncher.class, home).setup().get();
        // Snapping to page 0 without animation brings the left page into view, which the isShown
        // checks need.
        launcher.getWorkspace().snapToPage(0, false);
        page = launcher.getCustomPage();
        settle();
        // Activities started while building are dropped, so started() returns only what the test's
        // own clicks launch.
        shadowOf(launcher).clearNextStartedActivities();
    }

    private <T extends View> T view(int id) {
        return page.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        settle();
    }

    private Intent started() {
        return shadowOf(launcher).getNextStartedActivity();
    }

    private Intent service(String action) {
        Intent i;
        // Skips started services until one carries this action. If none does, the queue runs out,
        // the null intent throws and the test fails.
        do i = shadowOf(launcher).getNextStartedService(); while (!action.equals(i.getAction()));
        return i;
    }

    private static String column(ViewGroup list, int id) {
        String s = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each text is followed by a space, which is why the expected strings end with one.
            s += ((TextView) list.getChildAt(i).findViewById(id)).getText() + " ";
        }
        return s;
    }

    private static String names(List<Contact> contacts) {
        String s = "";
        for (Contact c : contacts) s += c.getName() + " ";
        return s;
    }

    /** Stores weather with five days and three hours, and announces it. */
    private void weather(String city, float t) {
        // Each day is built from t: low t-5, high t+5, and morning, day, evening and night t-2, t,
        // t+1 and t-4. For Paris at 20 these show as 15°, 25°, 18°, 20°, 21° and 16°.
        WeatherInfo.DayForecast d = new WeatherInfo.DayForecast(t - 5, t + 5, t - 2, t, t + 1,
                t - 4, "Clear", 800, true);
        WeatherInfo.HourForecast h = new WeatherInfo.HourForecast("10:00", t, "Clear", 800, 0, 0,
                3, 90, 50, true);
        // The sunrise time carries t, 10+t minutes past six, so 20 gives 06:30 and 3 gives 06:13.
        // The sunrise shown therefore reveals which data set was drawn.
        SettingsProvider.setWeatherData(app, new WeatherInfo(app, city, "Clear", 800, t, 50, 3,
                90, "06:" + (10 + (int) t), "20:00", true, 0,
                new ArrayList<>(Collections.nCopies(5, d)),
                new ArrayList<>(Collections.nCopies(3, h))));
        // The broadcast tells the page to reload the stored data.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(WeatherService.ACTION_DATA_UPDATE));
        settle();
    }

    /** Which of the daily and hourly lists show rows, e.g. "10" for the daily one. */
    private String lists() {
        // Daily list first, hourly second; a digit is 1 only when that list is shown and has rows.
        return "" + open(view(R.id.weather_recycler)) + open(view(R.id.current_weather_recycler));
    }

    private static int open(ViewGroup list) {
        return list.isShown() && list.getChildCount() > 0 ? 1 : 0;
    }

    private String texts(int... ids) {
        String s = "";
        for (int id : ids) s += ((TextView) view(id)).getText() + " ";
        return s;
    }

    /** On a phone-sized screen the expanded card has room for its list. */
    @Test
    @Config(qualifiers = "h800dp")
    public void weatherCardShowsEachPlaceOneListAtATimeRefreshesAndOpensWeather() {
        startHome();
        int[] ids = {R.id.current_city, R.id.currently_outside, R.id.current_low,
                R.id.current_high, R.id.current_sunrise, R.id.current_sunset, R.id.morning_temp,
                R.id.day_temp, R.id.evening_temp, R.id.night_temp};
        weather("Paris", 20);
        // The order follows the ids: city with current conditions, low, high, sunrise, sunset,
        // then morning, day, evening and night.
        assertEquals("Paris 20°C - Clear 15° 25° 06:30 20:00 18° 20° 21° 16° ", texts(ids));
        weather("Oslo", 3);
        assertEquals("Oslo 3°C - Clear -2° 8° 06:13 20:00 1° 3° 4° -1° ", texts(ids));

        click(R.id.forecast_expand);
        assertEquals("10", lists());
        // With the daily list open, the hourly button only shows the close-forecast toast and
        // leaves the daily list as it was.
        click(R.id.next_twenty_four);
        assertEquals(app.getString(R.string.close_forecast_toast),
                ShadowToast.getTextOfLatestToast());
        assertEquals("10", lists());
        // A second tap on expand closes the daily list, after which the hourly button opens its
        // own list.
        click(R.id.forecast_expand);
        click(R.id.next_twenty_four);
        assertEquals("01", lists());
        // Likewise, expand is refused with a toast while the hourly list is open, and a second
        // hourly tap closes it.
        click(R.id.forecast_expand);
        assertEquals(app.getString(R.string.close_hourly_toast),
                ShadowToast.getTextOfLatestToast());
        click(R.id.next_twenty_four);
        assertEquals("00", lists());

        // Refresh starts WeatherService with its update action rather than opening an activity.
        click(R.id.weather_refresh);
        assertEquals(WeatherService.class.getName(),
                service(WeatherService.ACTION_UPDATE).getComponent().getClassName());
        click(R.id.currentIcon);
        assertEquals(WeatherActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void searchBoxOpensGlobalSearchAndMicFallsBackToAnyVoiceSearch() {
        ComponentName search = new ComponentName("com.example.search", "Search");
        // The proxy search-manager binder answers only getGlobalSearchActivity, with the fake
        // component, and returns null for every other call.
        ShadowServiceManager.addBinderService(Context.SEARCH_SERVICE, ISearchManager.class,
                (ISearchManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{ISearchManager.class},
                        (p, m, a) -> m.getName().equals("getGlobalSearchActivity") ? search : null));
        startHome();
        click(R.id.search_button_container);
        Intent intent = started();
        // Action and component are concatenated so a single assertion checks both.
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH + search,
                intent.getAction() + intent.getComponent());
        click(R.id.voice_button_container);
        // The first voice search is aimed at the global search app's package.
        assertEquals("com.example.search", started().getPackage());
        // Once the search app has no voice search, any app's is asked.
        shadowOf(app).checkActivities(true);
        install("com.example.voice", "android.speech.action.WEB_SEARCH", Intent.CATEGORY_DEFAULT);
        click(R.id.voice_button_container);
        intent = started();
        // The fallback intent keeps the voice action but has no package, so any app's voice search
        // may answer it.
        assertEquals("android.speech.action.WEB_SEARCH null",
                intent.getAction() + " " + intent.getPackage());
    }

    /**
     * Installs a package whose Main activity has a single filter for this action and category;
     * with CATEGORY_LAUNCHER it counts as a launchable app.
     */
    private void install(String pkg, String action, String category) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The packages of the quick-app bar's icons after its header. */
    private String appBar() {
        RecyclerView bar = view(R.id.app_bar_recycler_view);
        String apps = "";
        // Child 0 is the bar's header holding the add button, so counting starts at 1.
        for (int i = 1; i < bar.getChildCount(); i++) {
            apps += ((ItemInfo) bar.getChildAt(i).getTag()).intent.getComponent().getPackageName()
                    .substring(12) + " ";
        }
        return apps;
    }

    /** Toggles these rows in the bar's edit dialog and confirms. */
    private void editAppBar(int... rows) {
        ((RecyclerView) view(R.id.app_bar_recycler_view)).getChildAt(0).findViewById(R.id.add_app)
                .performClick();
        // Settling lets the dialog fill before its list is read.
        settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Each click toggles that row's check; rows already checked from stored choices flip off.
        for (int row : rows) shadowOf(dialog.getListView()).performItemClick(row);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void quickAppsAreChosenInTheDialogLaunchedAndDroppedWhenRemoved() {
        for (String name : new String[]{"alpha", "beta", "delta", "gamma"}) {
            install("com.example." + name, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        }
        startHome();
        assertEquals("", appBar());
        editAppBar(0, 1, 3); // rows by label: alpha, beta, delta, gamma, this launcher
        assertEquals("alpha beta gamma ", appBar());
        ((RecyclerView) view(R.id.app_bar_recycler_view)).getChildAt(2).performClick();
        // The clicked child was beta, the one after the header and alpha.
        assertEquals("com.example.beta", started().getComponent().getPackageName());

        ComponentName beta = new ComponentName("com.example.beta", "com.example.beta.Main");
        // The filter is cleared and the package removed so beta no longer resolves, and the
        // removal broadcast then tells the page.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(beta);
        shadowOf(app.getPackageManager()).removePackage(beta.getPackageName());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:" + beta.getPackageName())));
        settle();
        assertEquals("alpha gamma ", appBar());
        editAppBar(0, 1); // alpha off, delta on
        // Newly chosen apps are appended after the kept ones, so delta follows gamma instead of
        // being placed by label.
        assertEquals("gamma delta ", appBar());
        // The bar refilled after a clear shows the apps again.
        List<CustomApp> apps = new ArrayList<>(CustomPage.appIcon);
        page.mAppsAdapter.clearApps();
        page.mAppsAdapter.updateApps(apps);
        // Three items: the header plus gamma and delta.
        assertEquals(3, page.mAppsAdapter.getItemCount());
        // A shortcut to an app without a launcher entry is left out.
        install("com.example.omega", Intent.ACTION_MAIN, Intent.CATEGORY_DEFAULT);
        // An omega shortcut is put in front of the stored list with the "##" separator. omega's
        // MAIN filter lacks LAUNCHER, so the reloaded bar still shows only gamma and delta.
        SettingsProvider.putString(app, "left_quick_bar_shortcuts", new Intent(Intent.ACTION_MAIN)
                .setClassName("com.example.omega", "com.example.omega.Main").toUri(0) + "##"
                + SettingsProvider.getString(app, "left_quick_bar_shortcuts", ""));
        // The local broadcast asks the page to reload the bar from the stored shortcuts.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.zalvevan.launcher.APP_BAR_UPDATE"));
        settle();
        assertEquals("gamma delta ", appBar());
    }

    private static int colour(View v) {
        // Reads the colour the way each kind of view shows it: card background, text colour, image
        // tint, or else a plain colour background.
        if (v instanceof CardView) return ((CardView) v).getCardBackgroundColor().getDefaultColor();
        if (v instanceof TextView) return ((TextView) v).getCurrentTextColor();
        if (v instanceof ImageView) return ((ImageView) v).getImageTintList().getDefaultColor();
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void everyLeftPageSettingChangesThePageWhileShown() {
        startHome();
        weather("Paris", 20);
        String[] keys = {"custom_content_background_color", "search_bar_background_color",
                "app_bar_bg_color", "left_contacts_background_color",
                "left_weather_background_color", "left_weather_city_text_color",
                "left_weather_current_info_text_color", "left_weather_info_summary_text_color",
                "left_weather_info_title_text_color", "left_weather_refresh_icon_color",
                "left_weather_show", "left_show_quick_apps_bar", "left_show_contacts_scroller"};
        // ids lines up with keys, and NO_ID means the page itself. The first ten keys are colours,
        // checked by writing 0xFF000000 plus the index and reading it back; the last three are
        // switches whose view must become GONE.
        int[] ids = {View.NO_ID, R.id.search_card, R.id.app_bar_layout, R.id.contacts_rl,
                R.id.weather_cardview, R.id.current_city, R.id.current_update_time,
                R.id.night_temp, R.id.sunset_title, R.id.weather_refresh,
                R.id.weather_cardview, R.id.app_bar_layout, R.id.contacts_rl};
        for (int i = 0; i < keys.length; i++) {
            View v = ids[i] == View.NO_ID ? page : view(ids[i]);
            if (i < 10) {
                // Colours differ by index, so a setting applied to the wrong view fails. The
                // assertion follows the write with no settle, so the page must react as the
                // preference is stored.
                SettingsProvider.putInt(app, keys[i], 0xFF000000 + i);
                assertEquals(keys[i], 0xFF000000 + i, colour(v));
            } else {
                SettingsProvider.putBoolean(app, keys[i], false);
                assertEquals(keys[i], View.GONE, v.getVisibility());
            }
        }
        ImageView icon = view(R.id.currentIcon);
        SettingsProvider.putInt(app, "left_weather_icon_color", 0xFF00FF00);
        // The weather icon's drawable must carry a MULTIPLY filter in the chosen colour.
        assertEquals(new PorterDuffColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY),
                icon.getDrawable().getColorFilter());
    }

    /** Four contacts with phone numbers on the device; Ann and Cid are starred. */
    private void putContactsOnTheDevice() {
        // The stub provider serves the contacts authority, so these inserts and the later queries
        // use one table.
        Robolectric.setupContentProvider(StubContactsProvider.class, ContactsContract.AUTHORITY);
        for (String name : new String[]{"Dan", "Ann", "Cid", "Bob"}) {
            ContentValues v = new ContentValues();
            v.put(Contacts.DISPLAY_NAME, name);
            v.put(Contacts.LOOKUP_KEY, name);
            v.put(Contacts.HAS_PHONE_NUMBER, 1);
            // Only names contained in "AnnCid" are starred.
            v.put(Contacts.STARRED, "AnnCid".contains(name) ? 1 : 0);
            app.getContentResolver().insert(Contacts.CONTENT_URI, v);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    private void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // Every event lands at a height of 20; only x moves.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 20, 0));
    }

    @Test
    public void chosenContactsAreStoredShownReorderedAndOpened() {
        putContactsOnTheDevice();
        startHome();
        // The settings activity stays open so that its closing can be checked later.
        ActivityController<CyanideActivity> settings =
                Robolectric.buildActivity(CyanideActivity.class).setup();
        ContactSelectActivity select =
                Robolectric.buildActivity(ContactSelectActivity.class).setup().get();
        settle();
        RecyclerView list = select.findViewById(R.id.contact_recycler);
        // The picker lists contacts sorted by name, although they were inserted as Dan, Ann, Cid,
        // Bob.
        assertEquals("Ann Bob Cid Dan ", column(list, R.id.name));
        // Taps Ann, Bob, Cid, then Bob again; the second tap on Bob deselects it. Each tap writes
        // to the store at once, which leaves Ann and Cid.
        for (int row : new int[]{0, 1, 2, 1}) list.getChildAt(row).performClick();
        UserSelectedContactDatabaseHelper store = new UserSelectedContactDatabaseHelper(app);
        assertEquals("Ann Cid ", names(store.listContacts()));
        // Select finishes; closing the settings screen then restarts the app.
        select.findViewById(R.id.select_text).performClick();
        assertTrue(select.isFinishing());
        settings.get().finish();
        settings.pause().stop().destroy();
        // Destroying the settings activity after the contact change kills the app's process, seen
        // through the shadow process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // A fresh home activity reads the stored contacts the way a restarted app would.
        startHome();
        RecyclerView bar = view(R.id.contacts_recycler_view);
        assertEquals("Ann Cid ", column(bar, R.id.tvContactName));
        // Long-press Cid, drag it left of Ann (the first move hands the touch to the dragger).
        touch(bar, MotionEvent.ACTION_DOWN, bar.getChildAt(1).getLeft() + 10);
        // The press starts 10 pixels inside Cid, the second item. settle moves the clock three
        // seconds, letting the long-press fire so dragging can start.
        settle();
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP}) {
            // All three events go to x 8, left of Ann; the first move only hands the gesture to
            // the dragger.
            touch(bar, action, 8);
        }
        settle();
        assertEquals("Cid Ann ", column(bar, R.id.tvContactName));
        // The new order is written to the store as well as shown.
        assertEquals("Cid Ann ", names(store.listContacts()));
        bar.getChildAt(0).findViewById(R.id.ivContactImage).performClick();
        Intent card = started();
        // Path segment 2 of the contact's lookup URI is its lookup key, which these inserts set to
        // the name.
        assertEquals(QuickContact.ACTION_QUICK_CONTACT + " Cid",
                card.getAction() + " " + card.getData().getPathSegments().get(2));
    }

    @Test
    public void pickerListsTheNamedContactsWithPhonesOnceReadingIsGranted() {
        putContactsOnTheDevice();
        // Eve has no phone number; the next contact has no name.
        ContentValues v = new ContentValues();
        v.put(Contacts.DISPLAY_NAME, "Eve");
        app.getContentResolver().insert(Contacts.CONTENT_URI, v);
        // The same values are reused with the name nulled and a phone flag added, so the second
        // contact has a phone but no name.
        v.putNull(Contacts.DISPLAY_NAME);
        v.put(Contacts.HAS_PHONE_NUMBER, 1);
        app.getContentResolver().insert(Contacts.CONTENT_URI, v);
        // Reading is denied at first, so the picker has to request the permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        LauncherAppState.getInstance(app);
        ContactSelectActivity select =
                Robolectric.buildActivity(ContactSelectActivity.class).setup().get();
        settle();
        // The user grants the request in its dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowActivity.PermissionsRequest asked = shadowOf(select).getLastRequestedPermission();
        // The result is delivered by hand with the request's own code and permissions, as after
        // the user accepts.
        select.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        // Eve, who has no phone, and the nameless contact are both left out.
        assertEquals("Ann Bob Cid Dan ", column(select.findViewById(R.id.contact_recycler), R.id.name));
    }

    @Test
    public void barHolderReboundToAContactWithoutUriOpensNoCard() {
        Contact ann = new Contact(), bob = new Contact();
        ann.setName("Ann");
        ann.setUri(Contacts.getLookupUri(1, "Ann").toString());
        bob.setName("Bob");
        ContactsAdapter adapter = new ContactsAdapter(new ArrayList<>(List.of(ann, bob)), app);
        ContactsAdapter.ContactViewHolder holder = adapter.onCreateViewHolder(new LinearLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        // The holder is bound to Ann and then rebound to Bob, who has no URI, so Ann's link must
        // not remain on the image.
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.ivContactImage).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void frequentStyleShowsTheStarredContactsTheServiceStored() {
        putContactsOnTheDevice();
        ContentValues eve = new ContentValues(); // starred, without a phone number
        eve.put(Contacts.DISPLAY_NAME, "Eve");
        eve.put(Contacts.STARRED, 1);
        app.getContentResolver().insert(Contacts.CONTENT_URI, eve);
        // Style "1" is the frequent style, whose contacts come from the database
        // BackgroundWorkerService fills rather than from the picker.
        SettingsProvider.putString(app, "left_contacts_style", "1");
        // Each home start queues the left-contact-bar work and it is handled right away. Running
        // it twice must still leave Ann and Cid once each.
        for (int start = 0; start < 2; start++) {
            startHome();
            Robolectric.buildIntentService(BackgroundWorkerService.class,
                    service(BackgroundWorkerService.ACTION_LEFT_CONTACT_BAR)).create().handleIntent();
        }
        // Only starred contacts with a phone number are kept, so Eve is dropped.
        assertEquals("Ann Cid ", names(new ContactDatabaseHelper(app).listContacts()));
        startHome();
        RecyclerView bar = view(R.id.contacts_recycler_view);
        assertEquals("Ann Cid ", column(bar, R.id.tvContactName));
        SettingsProvider.putInt(app, "left_contacts_text_color", 0xFF00FF00);
        // The new text colour only reaches the bar's rows once queued work has run.
        settle();
        assertEquals(0xFF00FF00, colour(bar.getChildAt(1).findViewById(R.id.tvContactName)));

        ContactSelectActivity select =
                Robolectric.buildActivity(ContactSelectActivity.class).setup().get();
        // Cancelling without changing the selection finishes the picker and shows the no-changes
        // toast.
        select.findViewById(R.id.cancel_text).performClick();
        assertEquals(true + " No changes were made",
                select.isFinishing() + " " + ShadowToast.getTextOfLatestToast());
    }
}
