/*
 * Robolectric tests of the home activity and the settings activity. Most build CyanideLauncher
 * through startHome and check its pages, the services it starts, its reactions to settings changes
 * and which activity it opens next. Others build CyanideActivity to check its restart rule and its
 * fragment back stack, and one checks ThemeHelper's text colour. Each test gets a fresh
 * application with empty preferences, so the welcome screens count as not yet seen unless a test
 * marks them done.
 */
package com.zalvevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.util.ThemeHelper;
import com.zalvevan.launcher.util.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private CyanideLauncher startHome() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // setup() takes the activity through create, start, resume and visible, so everything the
        // launcher does on start has happened when it returns.
        return Robolectric.buildActivity(CyanideLauncher.class, home).setup().get();
    }

    @Test
    public void homeStartsOnTheHomePageWithTheTopCardAndHandsOnWork() {
        Application app = RuntimeEnvironment.getApplication();
        CyanideLauncher launcher = startHome();
        assertSame(launcher, CyanideLauncher.getInstance());
        // Page 0 is the CustomPage on the left, so the home page has index 1.
        assertEquals(1, launcher.getWorkspace().getCurrentPage());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.top_widget_view).getVisibility());
        assertTrue(launcher.getWorkspace().getChildAt(0) instanceof CustomPage);

        // getNextStartedService hands out started services in order, so these two asserts also fix
        // the order: ACTION_SERVICES before START_NOTIFICATIONS.
        assertEquals(BackgroundWorkerService.ACTION_SERVICES,
                shadowOf(app).getNextStartedService().getAction());
        assertEquals(BackgroundWorkerService.START_NOTIFICATIONS,
                shadowOf(app).getNextStartedService().getAction());
        // A receiver for removed packages must already be registered when start-up ends.
        assertFalse(shadowOf(app).getReceiversForIntent(
                new Intent(Intent.ACTION_PACKAGE_REMOVED)).isEmpty());
        // First run: the welcome screens come up over the home screen.
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leftPageFlingReturnsToTheHomePage() {
        CyanideLauncher launcher = startHome();
        Workspace workspace = launcher.getWorkspace();
        // Without animation the page changes at once, so the assert can follow directly.
        workspace.snapToPage(0, false);
        assertEquals(0, workspace.getCurrentPage());

        View leftPage = workspace.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A fast swipe to the left, from x 900 to 200 within 20 ms, must bring the workspace from
        // the left page back to the home page.
        leftPage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 500, 0));
        leftPage.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 600, 500, 0));
        leftPage.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 500, 0));
        assertEquals(1, workspace.getCurrentPage());
    }

    @Test
    public void settingsChangesReachTheLauncherAndTheLeftPage() {
        CyanideLauncher launcher = startHome();
        Robolectric.buildActivity(CyanideActivity.class).setup();
        View searchCard = launcher.findViewById(R.id.search_card);
        assertEquals(View.VISIBLE, searchCard.getVisibility());

        // Each assert follows its put directly, with no looper run in between, so every change
        // must reach the launcher's view and static fields synchronously.
        SettingsProvider.putBoolean(launcher, "search_bar_visibility", false);
        assertEquals(View.GONE, searchCard.getVisibility());
        SettingsProvider.putBoolean(launcher, "top_card_use_custom_colors", true);
        assertTrue(CyanideLauncher.mWidgetUseCustomColors);
        SettingsProvider.putString(launcher, "left_contacts_style", "1");
        // left_contacts_style is stored as a string and read back as the number 1.
        assertEquals(1, Launcher.mLeftContactsStyle);
    }

    @Test
    public void welcomeIsShownOnlyOnTheFirstRun() {
        // Marked done before the launcher starts, so no activity at all may be started.
        SettingsProvider.putBoolean(RuntimeEnvironment.getApplication(),
                WelcomeActivity.WELCOME_DONE, true);
        assertNull(shadowOf(startHome()).getNextStartedActivity());
    }

    @Test
    public void appShortcutStartsTheTaggedApp() {
        CyanideLauncher launcher = startHome();
        // Takes the welcome screen's intent off the queue, so the next one read is the shortcut's.
        shadowOf(launcher).getNextStartedActivity();
        View icon = new View(launcher);
        ItemInfo info = new ItemInfo();
        // The package isn't installed; the test only checks that a start of its activity is
        // recorded.
        info.intent = new Intent(Intent.ACTION_VIEW).setClassName("com.example.missing", "Main");
        icon.setTag(info);
        launcher.onClickAppShortcut(icon, false);
        assertEquals("com.example.missing",
                shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aChangedSettingRestartsTheAppWhenSettingsCloseNotOnRotation() {
        ActivityController<CyanideActivity> settings =
                Robolectric.buildActivity(CyanideActivity.class).setup();
        CyanideActivity.prefChanged = true; // as a screen sets it after such a change
        // recreate goes through the same destroy and create as a rotation, and the process must
        // survive it.
        settings.recreate();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Only a real finish followed by destroy may kill the process, which restarts the app with
        // the changed setting.
        settings.get().finish();
        settings.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backFromAScreenShownWithoutBackStackSkipsOnlyTheScreenItReplaced() {
        CyanideActivity settings = Robolectric.buildActivity(CyanideActivity.class).setup().get();
        FragmentManager fm = settings.getFragmentManager();
        // Two screens on the back stack, a under b.
        for (String tag : new String[]{"a", "b"}) {
            fm.beginTransaction().replace(R.id.containerView, new Fragment(), tag)
                    .addToBackStack(tag).commit();
            fm.executePendingTransactions();
        }
        // c replaces b without a back stack entry of its own.
        CyanideActivity.performNoBackStackTransaction(fm, "c", new Fragment());
        fm.executePendingTransactions();
        // One back pops b's entry, which also takes c away, so a is shown again and one entry
        // remains.
        fm.popBackStackImmediate(); // back
        fm.executePendingTransactions();
        assertEquals(1, fm.getBackStackEntryCount());
        assertSame(fm.findFragmentByTag("a"), fm.findFragmentById(R.id.containerView));
    }

    @Test
    public void secondaryTextIsSeenInTheDarkAndTheLightTheme() {
        Application app = RuntimeEnvironment.getApplication();
        // A zero alpha would make the text invisible; the default theme is checked first, then the
        // light one, stored as its number in a string.
        assertNotEquals(0, Color.alpha(ThemeHelper.getSecondaryTextColor(app)));
        SettingsProvider.putString(app, "custom_theme", "" + ThemeHelper.THEME_LIGHT);
        assertNotEquals(0, Color.alpha(ThemeHelper.getSecondaryTextColor(app)));
    }
}
