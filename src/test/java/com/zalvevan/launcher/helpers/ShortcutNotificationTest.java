/*
 * Exercises the launcher's shortcut notification end to end under Robolectric. Each test starts on
 * the custom-shortcuts settings screen with the notification already switched on, then picks apps
 * in the multi-choice dialog. It drains the started-service queue into one ShortcutService so the
 * posted notification can be read back from the shadow NotificationManager. The apps shown are
 * recovered by inflating the notification's RemoteViews and tapping every icon. Settings, the
 * shadow package manager and the single service controller are shared state, so any step that may
 * start the service must be followed by runService before asserting.
 */
package com.zalvevan.launcher.helpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.*;
import android.view.ViewGroup;
import android.widget.*;

import com.zalvevan.launcher.*;
import com.zalvevan.launcher.settings.SettingsProvider;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

/** The app-shortcut notification, driven through its settings screen, the launcher and the receiver. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null whenever no service instance is alive. runService creates it on the first matching
     * intent and clears it once the service stops itself, so a later start gets a fresh instance.
     */
    private ServiceController<ShortcutService> service;
    private PreferenceFragment screen;

    @Before
    public void openTheSettingsScreen() {
        // Four launchable apps with MAIN/LAUNCHER filters give the dialog and the notification
        // something to list; their labels are the short names that tick matches by text.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String name : new String[]{"atlas", "mail", "music", "notes"}) {
            ComponentName cn = new ComponentName("com.example." + name, "Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = name;
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
        Robolectric.buildActivity(CyanideLauncher.class).setup();
        FragmentManager fm = Robolectric.buildActivity(CyanideActivity.class).setup().get().getFragmentManager();
        // Idling lets the settings fragment's list attach before one of its rows is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        click((PreferenceFragment) fm.findFragmentByTag("SettingsFragment"), "pref_custom_shortcuts");
        // Running the pending transaction makes the sub-screen findable by its tag straight away.
        fm.executePendingTransactions();
        screen = (PreferenceFragment) fm.findFragmentByTag("pref_custom_shortcuts");
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, "custom_app_notification");
        // Switching the notification on may already have queued a service start; clearing the
        // queue means runService later sees only the intents caused by each test's own steps.
        shadowOf(app).clearStartedServices();
    }

    /** Taps the row of this key in a settings screen. */
    private static void click(PreferenceFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity against this key's preference, so an absent key clicks
            // nothing.
            if (list.getItemAtPosition(i) == fragment.findPreference(key)) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers the started ShortcutService intents to one instance, destroyed once it stops itself. */
    private void runService() {
        // Intents for other services are skipped; each ShortcutService intent reaches
        // onStartCommand on the current instance.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (!i.getComponent().getClassName().equals(ShortcutService.class.getName())) continue;
            if (service == null) service = Robolectric.buildService(ShortcutService.class, i).create();
            service.withIntent(i).startCommand(0, 0);
            // A service that called stopSelf is destroyed here, so the next intent builds a new
            // instance.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
    }

    /** Ticks (or unticks) these apps in the dialog and confirms. */
    private void tick(String... names) {
        click(screen, "notification_app_dialog");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Each named row is clicked once, flipping its checked state. Rows that are not named
            // keep whatever the dialog pre-checked from earlier confirms.
            if (Arrays.asList(names).contains(list.getItemAtPosition(i).toString())) list.performItemClick(null, i, i);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runService();
    }

    private Notification posted() {
        // Returns null when nothing is posted under the shortcut notification id, which the
        // removal tests rely on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(ShortcutNotif.SHORTCUT_NOTIFICATION);
    }

    private ViewGroup row() {
        // Applying the content view inflates the real row, so its background and click handlers
        // can be checked.
        return (ViewGroup) posted().contentView.apply(app, new FrameLayout(app));
    }

    /** The apps the posted row launches, found by tapping each icon. */
    private String shownApps() {
        ViewGroup row = row();
        String apps = "";
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).performClick();
            // Every icon click must start an activity. Dropping the 12 characters of
            // "com.example." leaves the app name, so com.example.mail gives "mail".
            apps += shadowOf(app).getNextStartedActivity().getComponent().getPackageName().substring(12) + " ";
        }
        return apps.trim();
    }

    private void worker(String action) {
        // handleIntent runs the worker action synchronously; any ShortcutService start it queues
        // is then delivered by runService.
        Robolectric.buildIntentService(BackgroundWorkerService.class,
                new Intent(app, BackgroundWorkerService.class).setAction(action)).create().handleIntent();
        runService();
    }

    @Test
    public void chosenAppsAppearAndATapLaunchesOne() {
        tick("atlas", "mail", "music");
        assertEquals("atlas mail music", shownApps());
    }

    @Test
    public void theDialogKeepsEarlierChoicesAndDropsUnticked() {
        tick("atlas", "mail", "music");
        // Ticking only mail flips it off, while atlas and music stay checked from the first
        // confirm.
        tick("mail");
        assertEquals("atlas music", shownApps());
    }

    @Test
    public void aColourChangeRepostsInTheNewColour() {
        tick("atlas");
        // What the colour picker hands its listener when the user confirms a colour
        Preference colour = screen.findPreference("custom_app_notification_bg_color");
        // The listener is called directly with the int colour; the repost it triggers only happens
        // once runService delivers the queued start.
        colour.getOnPreferenceChangeListener().onPreferenceChange(colour, 0xFF1976D2);
        runService();
        assertEquals(0xFF1976D2, posted().color);
        assertEquals(0xFF1976D2, ((ColorDrawable) row().getBackground()).getColor());
        // An update reposts with what is stored now.
        SettingsProvider.putInt(app, "custom_app_notification_bg_color", 0xFF00FF00);
        ShortcutService.startUpdate(app);
        runService();
        assertEquals(0xFF00FF00, posted().color);
    }

    @Test
    public void aShortcutToAnAppWithoutALauncherEntryIsLeftOut() {
        tick("atlas");
        ComponentName tool = new ComponentName("com.example.tool", "Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(tool);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(tool, new IntentFilter(Intent.ACTION_MAIN));
        // A shortcut for tool is joined with "##" in front of the stored list. tool's MAIN filter
        // has no LAUNCHER category.
        SettingsProvider.putString(app, "custom_app_notification_shortcuts", new Intent(Intent.ACTION_MAIN)
                .setComponent(tool).toUri(0) + "##" + SettingsProvider.getString(app, "custom_app_notification_shortcuts", ""));
        Preference colour = screen.findPreference("custom_app_notification_bg_color");
        // The colour change forces a repost that reads the stored list again.
        colour.getOnPreferenceChangeListener().onPreferenceChange(colour, 0xFF1976D2);
        runService();
        assertEquals("atlas", shownApps());
    }

    @Test
    public void removingAChosenPackageRepostsWithoutIt() {
        tick("atlas", "mail", "music");
        shadowOf(app.getPackageManager()).deletePackage("com.example.mail");
        // Deleting the package and broadcasting its removal lets the receiver drop mail from the
        // stored choices.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
        shadowOf(Looper.getMainLooper()).idle();
        runService();
        assertEquals("atlas music", shownApps());
    }

    @Test
    public void switchingItOffRemovesIt() {
        tick("atlas");
        click(screen, "custom_app_notification");
        runService();
        assertNull(posted());
    }

    @Test
    public void theWorkerPostsItOnlyAsDefaultHomeAndRemovesItOtherwise() {
        tick("atlas");
        // CyanideLauncher is not yet the preferred home, so neither worker action posts the
        // notification.
        worker(BackgroundWorkerService.STOP_NOTIFICATIONS);
        assertNull(posted());
        worker(BackgroundWorkerService.START_NOTIFICATIONS);
        assertNull(posted());
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // Registering CyanideLauncher as the preferred HOME activity makes it the default launcher
        // for the next worker calls.
        app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName(app, CyanideLauncher.class));
        worker(BackgroundWorkerService.START_NOTIFICATIONS);
        // As default home, a STOP request leaves the notification that START posted, so atlas is
        // still shown.
        worker(BackgroundWorkerService.STOP_NOTIFICATIONS);
        assertEquals("atlas", shownApps());
    }
}
