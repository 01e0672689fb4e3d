/*
 * Settings screen for choosing what the home, menu and back keys do. onCreate loads the
 * preferences, titles the toolbar and shows each current choice as its summary. The menu and back
 * entries get a listener and a summary only on devices that have those keys. A change refreshes
 * the summary, and choosing "custom" starts a shortcut pick whose result comes back through
 * onActivityResult to mPicker.
 */
package com.zalvevan.launcher.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.util.AppHelper;
import com.zalvevan.launcher.util.ShortcutPickHelper;

public class ButtonsFragment extends CyanidePreferenceFragment implements Preference.OnPreferenceChangeListener {

    ListPreference mHomeButton;
    ListPreference mMenuButton;
    ListPreference mBackButton;

    ShortcutPickHelper mPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.button_preferences);
        mPicker = new ShortcutPickHelper(this);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.buttons_title);
            if (toolbar.getChildAt(0) != null) {
                ((TextView) toolbar.getChildAt(0)).setTypeface(Launcher.mFontStyle);
            }
        }
        mHomeButton = (ListPreference) findPreference("home_button_action");
        mMenuButton = (ListPreference) findPreference("menu_button_action");
        mBackButton = (ListPreference) findPreference("back_button_action");
        // Devices without a hardware menu or back key leave that entry with no listener, so
        // changes to it are neither handled here nor summarised.
        boolean hasMenuButton = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
        boolean hasBackButton = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        mHomeButton.setOnPreferenceChangeListener(this);
        if (hasMenuButton) {
            mMenuButton.setOnPreferenceChangeListener(this);
            updateMenuPrefs();
        }
        if (hasBackButton) {
            mBackButton.setOnPreferenceChangeListener(this);
            updateBackPrefs();
        }

        updateHomePrefs();
    }

    private void updateHomePrefs() {
        // A null or empty value leaves the summary untouched, because updateSummary would
        // otherwise call equals on null.
        if (mHomeButton.getValue() != null && !mHomeButton.getValue().isEmpty()) {
            updateSummary(mHomeButton, mHomeButton.getValue());
        }
    }

    private void updateMenuPrefs() {
        if (mMenuButton.getValue() != null && !mMenuButton.getValue().isEmpty()) {
            updateSummary(mMenuButton, mMenuButton.getValue());
        }
    }

    private void updateBackPrefs() {
        if (mBackButton.getValue() != null && !mBackButton.getValue().isEmpty()) {
            updateSummary(mBackButton, mBackButton.getValue());
        }
    }

    /**
     * Finds the value's index in the entry values and shows the entry at the same index: for
     * values [home, menu] and entries [Home, Menu], the value "menu" shows "Menu". A value that is
     * not in the list leaves the summary unchanged. For "custom", the summary is the friendly name
     * of the URI stored under the key plus "_custom", for example home_button_action_custom.
     */
    private void updateSummary(ListPreference pref, String value) {
        if (!value.equals("custom")) {
            CharSequence[] array = pref.getEntryValues();
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals(value)) {
                    pref.setSummary(pref.getEntries()[i]);
                    return;
                }
            }
        } else {
            pref.setSummary(
                    AppHelper.getFriendlyNameForUri(getActivity(), getActivity().getPackageManager(),
                            SettingsProvider.getString(getActivity(), pref.getKey() + "_custom", ""))
            );
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = false;
        if (preference == mHomeButton || preference == mMenuButton || preference == mBackButton) {
            // A ListPreference reports its new value as a String, so the cast holds for these
            // three entries.
            updateSummary((ListPreference) preference, (String) newValue);
            // "custom" asks for the app; onActivityResult passes the pick to mPicker.
            if ("custom".equals(newValue)) {
                mPicker.pickShortcut(preference);
            }
            // Returning true lets the list store the new value, and any other preference's change
            // is refused.
            result = true;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 and cancelled picks never reach the picker, so nothing new is stored for
        // them.
        if (requestCode == 0 || resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        mPicker.onActivityResult(requestCode, resultCode, data);
    }

}
