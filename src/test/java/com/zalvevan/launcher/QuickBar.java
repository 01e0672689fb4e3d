/*
 * Test helper that makes a Robolectric launcher show given apps in its quick-app bar. start
 * installs a Main activity for each package in the package manager and in LauncherApps, and writes
 * their launch intents to the left_quick_bar_shortcuts setting. It then starts CyanideLauncher on
 * its left page and waits for the app list to load. icon finds an app's icon in that bar, so it
 * needs a launcher returned by start.
 */
package com.zalvevan.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;

import com.zalvevan.launcher.settings.SettingsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Test support: installs apps, puts them in the quick-app bar, starts the home activity. */
public final class QuickBar {

    public static CyanideLauncher start(String... packages) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // Each test has a new application; the process state must follow it.
        ReflectionHelpers.setStaticField(LauncherAppState.class, "sInstance", null);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        StringBuilder bar = new StringBuilder();
        for (String pkg : packages) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            // The MAIN/LAUNCHER filter lets queries for launchable apps find the activity.
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
            // LauncherActivityInfo has no public constructor, so one is built by reflection around
            // a LauncherActivityInfoInternal for this user.
            shadowOf(app.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(),
                    ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                            ClassParameter.from(Context.class, app),
                            ClassParameter.from(LauncherActivityInfoInternal.class,
                                    new LauncherActivityInfoInternal(info, null,
                                            Process.myUserHandle()))));
            // Entries are joined by ##: packages a and b give ##A##B, and substring(2) drops the
            // leading separator to leave A##B, so at least one package is needed, as substring(2)
            // of an empty builder throws.
            bar.append("##").append(new Intent(Intent.ACTION_MAIN).setComponent(main).toUri(0));
        }
        SettingsProvider.putString(app, "left_quick_bar_shortcuts", bar.substring(2));
        CyanideLauncher launcher = Robolectric.buildActivity(CyanideLauncher.class).setup().get();
        launcher.getWorkspace().snapToPage(0, false);
        // Waits up to 500 rounds of 10 ms, about 5 seconds, for the app list adapter, running the
        // main looper each round so that work posted back to it gets done; after that it goes on
        // either way.
        for (int i = 0; i < 500 && launcher.getCustomPage().mAppsAdapter == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more run of the looper handles what was posted during the last round.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /** The package's icon in the bar. */
    public static BubbleTextView icon(CyanideLauncher launcher, String pkg) {
        ViewGroup bar = launcher.findViewById(R.id.app_bar_recycler_view);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Views that aren't BubbleTextView are skipped; each icon's tag must be an ItemInfo
            // whose target component gives the package.
            if (bar.getChildAt(i) instanceof BubbleTextView && pkg.equals(((ItemInfo) bar
                    .getChildAt(i).getTag()).getTargetComponent().getPackageName())) {
                return (BubbleTextView) bar.getChildAt(i);
            }
        }
        // Fails the calling test with the package name when no icon matches.
        throw new AssertionError("no icon for " + pkg);
    }
}
