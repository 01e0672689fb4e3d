/*
 * Bridges a preference row and the system activity picker. pickShortcut remembers the row and
 * starts the picker from the fragment. When onActivityResult gets the matching result, it saves
 * the picked intent and refreshes that row's summary.
 */
package com.zalvevan.launcher.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;

import com.zalvevan.launcher.settings.SettingsProvider;

/**
 * Lets the user pick an app for a list row whose value is "custom". The pick is stored as an
 * intent URI under the row's key plus "_custom" (e.g. "home_button_action_custom"), and the row's
 * summary then shows the app's name.
 */
public class ShortcutPickHelper {
    /**
     * Non-zero, since the settings fragments drop results with request code 0.
     */
    public static final int REQUEST_PICK_APPLICATION = 100;

    private final Fragment mFragment;
    /**
     * Set by pickShortcut and read by onActivityResult. It is null when no pick was started on
     * this instance, and then the result is ignored.
     */
    private Preference mPreference;

    public ShortcutPickHelper(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Opens the system app chooser. The result comes back through the fragment's
     * onActivityResult, which hands it to onActivityResult here.
     */
    public void pickShortcut(Preference preference) {
        mPreference = preference;
        Intent launcherApps = new Intent(Intent.ACTION_MAIN);
        launcherApps.addCategory(Intent.CATEGORY_LAUNCHER);
        Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY);
        // The picker lists the activities that match this launcher intent.
        pick.putExtra(Intent.EXTRA_INTENT, launcherApps);
        pick.putExtra(Intent.EXTRA_TITLE, preference.getTitle());
        mFragment.startActivityForResult(pick, REQUEST_PICK_APPLICATION);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, cancelled picks and missing data all leave the stored
        // value and the summary unchanged.
        if (requestCode != REQUEST_PICK_APPLICATION || resultCode != Activity.RESULT_OK
                || data == null || mPreference == null) {
            return;
        }
        Activity activity = mFragment.getActivity();
        // The returned intent is stored whole as its URI, the same form that AppHelper parses for
        // the summary.
        String uri = data.toUri(0);
        SettingsProvider.putString(activity, mPreference.getKey() + "_custom", uri);
        mPreference.setSummary(AppHelper.getFriendlyNameForUri(activity,
                activity.getPackageManager(), uri));
    }
}
