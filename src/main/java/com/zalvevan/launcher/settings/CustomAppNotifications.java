/*
 * Settings screen for the custom app notification shortcut, with an on/off switch, an app picker
 * dialog and a background colour. refreshSettings rebuilds the whole screen from XML and shows the
 * stored colour as the colour entry's summary. Each change starts ShortcutService with an action.
 * The switch sends the enabled or the disabled action. Any other change, including a colour
 * change, sends the enabled action again.
 */
package com.zalvevan.launcher.settings;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.helpers.ShortcutService;
import com.zalvevan.launcher.util.NotificationShortcutDialog;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class CustomAppNotifications extends CyanidePreferenceFragment implements Preference.OnPreferenceChangeListener {

    private SwitchPreference mCustomNotif;
    private Preference mAppSelection;
    private ColorPickerPreference mBackgroundColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshSettings();
    }

    public void refreshSettings() {
        PreferenceScreen prefScreen = getPreferenceScreen();
        if (prefScreen != null) {
            // Emptying the screen first lets refreshSettings run more than once without adding the
            // XML preferences twice.
            prefScreen.removeAll();
        }

        addPreferencesFromResource(R.xml.custom_notif_options);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.shortcuts_title);
            if (toolbar.getChildAt(0) != null) {
                ((TextView) toolbar.getChildAt(0)).setTypeface(Launcher.mFontStyle);
            }
        }

        mCustomNotif = (SwitchPreference) findPreference("custom_app_notification");
        mCustomNotif.setOnPreferenceChangeListener(this);
        mAppSelection = findPreference("notification_app_dialog");

        mBackgroundColor = (ColorPickerPreference) findPreference("custom_app_notification_bg_color");
        // The colour is stored as an ARGB int, with opaque black as the default.
        int bgColor = SettingsProvider.getInt(mContext, "custom_app_notification_bg_color", 0xFF000000);
        // This gives eight lowercase hex digits with alpha first, so the default 0xFF000000 shows
        // as "#ff000000".
        String hexBgColor = String.format("#%08x", (0xFFFFFFFF & bgColor));
        mBackgroundColor.setSummary(hexBgColor);
        mBackgroundColor.setOnPreferenceChangeListener(this);
        mBackgroundColor.setAlphaSliderEnabled(false);

        setHasOptionsMenu(true);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = false;
        if (preference == mCustomNotif) {
            // A SwitchPreference reports its new state as a Boolean.
            boolean value = (Boolean) newValue;
            if (value) {
                Intent service = (new Intent(mActivity, ShortcutService.class))
                        .setAction(ShortcutService.SHORTCUT_ACTION_ENABLED);
                mActivity.startService(service);
            } else {
                Intent service = (new Intent(mActivity, ShortcutService.class))
                        .setAction("com.zalvevan.launcher.shortcuts.ACTION_DISABLED");
                mActivity.startService(service);
            }
            // Only the switch returns true, so the framework stores only the switch's new value.
            // The colour is saved through SettingsProvider.putInt below instead.
            result = true;
        } else {
            if (preference == mBackgroundColor) {
                // newValue carries the picked colour as an int. It is turned into ARGB hex text
                // and back into an int, and that int is stored while the hex text becomes the
                // summary.
                String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
                int intHex = ColorPickerPreference.convertToColorInt(hex);
                SettingsProvider.putInt(mContext, "custom_app_notification_bg_color", intHex);
                preference.setSummary(hex);
            }

            Intent service = (new Intent(mActivity, ShortcutService.class))
                    .setAction(ShortcutService.SHORTCUT_ACTION_ENABLED);
            mActivity.startService(service);
        }
        return result;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        android.app.FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.frag_slide_left_enter, R.animator.frag_slide_left_exit,
                        R.animator.frag_slide_right_enter, R.animator.frag_slide_right_exit);

        if (preference == mAppSelection) {
            // The app list opens as a dialog built on the activity, not as a fragment on the back
            // stack.
            NotificationShortcutDialog dialogFragment =
                    new NotificationShortcutDialog(getActivity());
            dialogFragment.show();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
