/*
 * Drives the app lock through its real activities and settings screens. open builds a host
 * activity and returns its preference fragment by tag; tap clicks list rows by key or label;
 * enterNewPin fills the PIN dialog. started records the host's next for-result request in request
 * and builds the target with that intent, and giveBack later delivers the finished target's result
 * to host, so the two are used in pairs with host already set. setUp clears AllAppsList and
 * registers two launcher apps in the shadow package manager. Stored values are read back through
 * SettingsProvider, with "NULL" marking a missing key.
 */
package com.zalvevan.launcher.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvevan.launcher.AllAppsList;
import com.zalvevan.launcher.CyanideActivity;
import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.QuickBar;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.util.AppAdapter;
import com.zalvevan.launcher.util.CustomAppHeader;
import com.zalvevan.launcher.util.PinEntryViewSettings;
import com.zalvevan.launcher.util.fingerprint.settings.FingerprintActivitySettings;
import com.zalvevan.launcher.util.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app lock as a user runs it: the security settings (from the settings root or
 * SecurityOptionsActivity), the drawer settings' hidden apps row, and the activities these rows
 * start, with results handed back as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity whose started intents and results the helpers follow. It is set by open, or
     * assigned directly to a launcher.
     */
    private Activity host;
    /**
     * The request most recently read by started, which giveBack answers.
     */
    private IntentForResult request;

    @Before
    public void setUp() {
        // AllAppsList.data is static, so it is cleared for startLauncher's wait to see this test's
        // apps instead of leftovers.
        AllAppsList.data.clear();
        // Beta is registered before Alpha. Stored lists are expected in package order whatever the
        // order of registration or taps.
        installApp("org.beta", "Beta");
        installApp("org.alpha", "Alpha");
    }

    private void installApp(String pkg, String label) {
        ResolveInfo ri = new ResolveInfo();
        ri.nonLocalizedLabel = label;
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        // Registers the app for the MAIN plus LAUNCHER query that app lists resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    private CyanideLauncher startLauncher() throws InterruptedException {
        // Marks the welcome flow as done before the launcher starts.
        SettingsProvider.putBoolean(app, WelcomeActivity.WELCOME_DONE, true);
        CyanideLauncher launcher = Robolectric.buildActivity(CyanideLauncher.class).setup().get();
        // The launcher loads its app list on a background thread.
        for (int i = 0; i < 250 && AllAppsList.data.isEmpty(); i++) Thread.sleep(20);
        return launcher;
    }

    private PreferenceFragment open(Class<? extends Activity> type, String tag) {
        host = Robolectric.buildActivity(type).setup().get();
        // The tag under which the host activity adds its fragment.
        return (PreferenceFragment) host.getFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the row of a preference list (by key) or of an app list (by label). */
    private static void tap(ListView list, String keyOrLabel) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Preference rows are matched by key. Other rows are matched by toString, which the
            // app-list tests expect to be the label.
            String name = item instanceof Preference ? ((Preference) item).getKey() : item.toString();
            if (keyOrLabel.equals(name)) {
                // performItemClick calls the list's item-click listener. A null view is passed
                // because none is needed.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails when no row matches, so a missing row can't pass unnoticed.
        throw new AssertionError("no row " + keyOrLabel);
    }

    private static void tap(PreferenceFragment fragment, String key) {
        // Idles first so the fragment's list has been filled before it is searched.
        ShadowLooper.idleMainLooper();
        tap((ListView) fragment.getView().findViewById(android.R.id.list), key);
    }

    /** Fills the new-PIN dialog and presses OK. */
    private static void enterNewPin(String pin, String confirm) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is taken to be a LinearLayout holding the PIN field and the
        // confirmation field, in that order.
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(pin);
        ((EditText) fields.getChildAt(1)).setText(confirm);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Checks the activity the host started for a result, and starts it. */
    private <T extends Activity> T started(Class<T> type, int requestCode) {
        // Consumes the host's next for-result request and fails unless both its class and its
        // request code match.
        request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        // Built from the requesting intent, so any extras reach the started activity.
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Hands the finished activity's result back to the host, as Android would. */
    private void giveBack(Activity finished) {
        // The result is read only from an activity that has finished.
        assertTrue(finished.isFinishing());
        // receiveResult matches the request by its intent and delivers the result to the host's
        // onActivityResult.
        shadowOf(host).receiveResult(request.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private PinEntryViewSettings typePin(PinEntryViewSettings entry, String pin) {
        ((EditText) entry.findViewById(R.id.pin_entry_field)).setText(pin);
        entry.findViewById(R.id.pin_entry_confirm).performClick();
        return entry;
    }

    private String stored(String key) {
        // "NULL" as the default tells a missing key apart from any stored value.
        return SettingsProvider.getString(app, key, "NULL");
    }

    @Test
    public void newPinIsStoredOnlyWhenBothEntriesMatch() {
        // Reached from the settings root, as the app opens it.
        tap(open(CyanideActivity.class, "SettingsFragment"), "pref_security");
        // The security subscreen opened from the settings root.
        PreferenceFragment security =
                (PreferenceFragment) host.getFragmentManager().findFragmentByTag("pref_security");
        tap(security, "app_lock_code");
        // Mismatched entries give a toast and store nothing.
        enterNewPin("1234", "4321");
        assertEquals(app.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
        assertEquals("NULL", stored("app_lock_code"));

        // Without a PIN the locked apps row asks for one first.
        tap(security, "locked_apps");
        // Without a PIN, the locked-apps row starts no activity and shows the new-PIN dialog
        // instead.
        assertNull(shadowOf(host).getNextStartedActivity());
        enterNewPin("1234", "1234");
        assertEquals("1234", stored("app_lock_code"));
    }

    @Test
    public void changingThePinNeedsTheCurrentOne() {
        SettingsProvider.putString(app, "app_lock_code", "1234");
        PreferenceFragment security = open(SecurityOptionsActivity.class, "SecurityFragment");
        tap(security, "pin_reset_pref");
        // The request code is checked as well as the class.
        PinEntryViewSettings entry = started(PinEntryViewSettings.class, 301);

        // A wrong PIN leaves the entry open with a toast, and the stored PIN is unchanged.
        typePin(entry, "0000");
        assertFalse(entry.isFinishing());
        assertEquals(app.getString(R.string.pin_entry_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", stored("app_lock_code"));

        // The right PIN finishes the entry with RESULT_OK. Handing that back makes the host show
        // the new-PIN dialog.
        giveBack(typePin(entry, "1234"));
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        enterNewPin("5678", "5678");
        assertEquals("5678", stored("app_lock_code"));
    }

    @Test
    public void pinModeOpensLockedAppsAfterThePin() throws Exception {
        startLauncher();
        SettingsProvider.putString(app, "app_lock_code", "1234");
        PreferenceFragment security = open(SecurityOptionsActivity.class, "SecurityFragment");
        // No fingerprint hardware: its row is off.
        assertFalse(security.findPreference("lock_app_fingerprint").isEnabled());

        tap(security, "app_lock_lock_mode");
        // Picks item 1 of the mode list, which stores "1" and shows PIN as the summary.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("1", stored("app_lock_lock_mode"));
        // The static mode on Launcher is updated right away, not only on the next launcher start.
        assertEquals(1, Launcher.mAppLockLockMode);
        assertEquals("PIN", security.findPreference("app_lock_lock_mode").getSummary());

        tap(security, "locked_apps");
        // In PIN mode the locked-apps row asks for the PIN first.
        PinEntryViewSettings entry = started(PinEntryViewSettings.class, 300);
        giveBack(typePin(entry, "1234"));
        // After OK, the host starts LockedAppsActivity with a plain start, not for a result.
        assertEquals(LockedAppsActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fingerprintModeOpensLockedAppsAfterAMatch() throws Exception {
        // Hardware detected, enrolled fingerprints and the permission together enable the
        // fingerprint row.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        startLauncher();
        SettingsProvider.putString(app, "app_lock_code", "1234");
        PreferenceFragment security = open(SecurityOptionsActivity.class, "SecurityFragment");
        assertTrue(security.findPreference("lock_app_fingerprint").isEnabled());
        // An app goes while the screen is open, and the app list is loaded again.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "org.beta");
        AllAppsList.reload(app);

        tap(security, "lock_app_fingerprint");
        FingerprintActivitySettings check = started(FingerprintActivitySettings.class, 200);
        // Finished with no result handed back, so the next started() reads the following request.
        check.finish();

        tap(security, "locked_apps");
        check = started(FingerprintActivitySettings.class, 200);
        // A failed match keeps the check open and shows the not-recognized text.
        sensor.authenticationFails();
        assertFalse(check.isFinishing());
        assertEquals(app.getString(R.string.fingerprint_not_recognized),
                ((TextView) check.findViewById(R.id.fingerprint_status)).getText().toString());
        sensor.authenticationSucceeds();
        giveBack(check);
        assertEquals(LockedAppsActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLockedQuickBarAppStartsOnlyAfterThePinOrAFingerprint() throws Exception {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        SettingsProvider.putBoolean(app, WelcomeActivity.WELCOME_DONE, true);
        SettingsProvider.putString(app, "app_lock_code", "1234");
        SettingsProvider.putString(app, "app_lock_lock_mode", "1");
        SettingsProvider.putString(app, "launcher_locked_app_list", "com.example.mail");
        // With this setting on, a launch from the bar is followed by page 1, while a refused
        // launch leaves page 0, as asserted below.
        SettingsProvider.putBoolean(app, "left_quick_apps_bar_go_home", true);
        // Three bar apps, of which only mail is locked, with PIN mode set above.
        CyanideLauncher launcher = QuickBar.start("com.example.maps", "com.example.mail", "com.example.notes");
        // The launcher acts as host, so started and giveBack follow its requests.
        host = launcher;
        QuickBar.icon(launcher, "com.example.maps").performClick();
        assertEquals("com.example.maps", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(1, launcher.getWorkspace().getCurrentPage());

        // Snaps to page 0 without animation, so a page change afterwards is visible.
        launcher.getWorkspace().snapToPage(0, false);
        QuickBar.icon(launcher, "com.example.mail").performClick();
        // The plain started list and the for-result list are read separately, so this check does
        // not consume the request that started() reads.
        assertEquals(PinEntryViewSettings.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        PinEntryViewSettings entry = started(PinEntryViewSettings.class, 300);
        assertFalse(typePin(entry, "0000").isFinishing());
        // The entry is finished without OK. Handing back that result launches nothing and leaves
        // the page at 0.
        entry.finish();
        giveBack(entry);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(0, launcher.getWorkspace().getCurrentPage());

        QuickBar.icon(launcher, "com.example.mail").performClick();
        // Drops the PIN entry's intent from the plain list, so the next read finds the app.
        shadowOf(launcher).getNextStartedActivity();
        giveBack(typePin(started(PinEntryViewSettings.class, 300), "1234"));
        assertEquals("com.example.mail", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(1, launcher.getWorkspace().getCurrentPage());

        SettingsProvider.putString(app, "app_lock_lock_mode", "0");
        // Mode "0" uses the fingerprint check. The launcher is told of the change directly.
        launcher.preferenceChanged("app_lock_lock_mode");
        QuickBar.icon(launcher, "com.example.mail").performClick();
        shadowOf(launcher).getNextStartedActivity();
        FingerprintActivitySettings check = started(FingerprintActivitySettings.class, 200);
        sensor.authenticationSucceeds();
        giveBack(check);
        assertEquals("com.example.mail", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void lockedAppsAreStoredAsTheAppBarReadsThem() throws Exception {
        CyanideLauncher launcher = startLauncher();
        ListView list = Robolectric.buildActivity(LockedAppsActivity.class).setup().get()
                .findViewById(R.id.app_selection_list);
        tap(list, "Beta");
        tap(list, "Alpha");
        // Tapped Beta then Alpha, yet stored in package order and joined with a colon.
        assertEquals("org.alpha:org.beta", stored("launcher_locked_app_list"));

        AppAdapter bar = new AppAdapter(launcher, new CustomAppHeader(), new ArrayList<>());
        // The test expects creating a holder of view type 1 to fill mLockedApps from the stored
        // string.
        bar.onCreateViewHolder(new FrameLayout(launcher), 1);
        assertEquals(Arrays.asList("org.alpha", "org.beta"), bar.mLockedApps);
    }

    @Test
    public void hiddenAppsRowStoresTheChosenApps() {
        tap(open(DrawerFragmentActivity.class, "DrawerFragment"), "hidden_apps");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(HiddenAppsActivity.class.getName(), next.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(HiddenAppsActivity.class, next).setup().get()
                .findViewById(R.id.app_selection_list);
        tap(list, "Alpha");
        tap(list, "Beta");
        // Tapping Alpha a second time unchecks it, so only org.beta stays stored.
        tap(list, "Alpha");
        assertEquals("org.beta", stored("hidden_apps"));

        // Opened again, the list shows the stored choice.
        list = Robolectric.buildActivity(HiddenAppsActivity.class).setup().get()
                .findViewById(R.id.app_selection_list);
        // Compares each row's checked state with whether its label is Beta.
        boolean[] checked = new boolean[list.getCount()];
        boolean[] expected = new boolean[list.getCount()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = list.isItemChecked(i);
            expected[i] = list.getAdapter().getItem(i).toString().equals("Beta");
        }
        assertArrayEquals(expected, checked);
    }
}
