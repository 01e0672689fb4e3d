/*
 * Builds the notification-badge and deep-shortcut settings screen and stores each picked color as
 * an int through SettingsProvider. Badge options appear only when this app's package is among the
 * enabled notification listeners; otherwise their whole category is removed. The badge text color
 * option is kept only when the stored badge style index equals
 * BadgeRenderer.BADGE_STYLE_DOTS_WITH_COUNT. refreshSettings rebuilds the whole screen and is run
 * on create, on every resume and after a badge style change, so the visible options always match
 * current access and style. Each color summary shows the stored value as an eight-digit hex
 * string.
 */
package com.zalvevan.launcher.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.badge.BadgeRenderer;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class NotificationsAndIcons extends CyanidePreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    private ListPreference mNotificationBadgeStyle;
    private ColorPickerPreference mNotificationBadgeTextColor;
    private ColorPickerPreference mNotificationBadgeColor;
    private ColorPickerPreference mDeepShortcutTextColor;
    private ColorPickerPreference mDeepShortcutBackgroundColor;
    private ColorPickerPreference mDeepShortcutDividerColor;
    private ColorPickerPreference mDeepShortcutIconColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load settings
        refreshSettings();
    }

    /**
     * Clears any preferences already on the screen before inflating the XML again, so repeated
     * calls rebuild rather than duplicate entries. Every field is then looked up afresh and its
     * listener attached again.
     */
    public void refreshSettings() {
        PreferenceScreen prefs = getPreferenceScreen();
        if (prefs != null) {
            prefs.removeAll();
        }

        addPreferencesFromResource(R.xml.notifications_and_icons);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.notifications_and_icons_title);
            if (toolbar.getChildAt(0) != null) {
                ((TextView) toolbar.getChildAt(0)).setTypeface(Launcher.mFontStyle);
            }
        }

        PreferenceCategory catBadges = (PreferenceCategory) findPreference("notif_badge_options");


        // ORs together a match test for each enabled listener package, so the flag ends true if
        // any one equals this app's package name, and stays false when the list is empty.
        boolean notificationAccessEnabled = false;
        for (String packageName : NotificationManagerCompat
                .getEnabledListenerPackages(getActivity())) {
            notificationAccessEnabled |= packageName.equals(getActivity()
                    .getApplicationContext().getPackageName());
        }

        // With access granted, the preference asking for notification access is no longer needed
        // and is removed.
        if (notificationAccessEnabled) {
            removePreference("notification_access");

            mNotificationBadgeColor = (ColorPickerPreference) findPreference("badge_color");
            // The default is 0xFF000000 | 0x1976D2 = 0xFF1976D2, an opaque blue.
            int intColor = SettingsProvider.getInt(mContext, "badge_color", 0xFF000000
                    | 0x1976D2);
            // Masking with 0xFFFFFFFF keeps every bit, and %08x prints the int as unsigned hex, so
            // 0xFF1976D2 becomes "#ff1976d2".
            String hexColor = String.format("#%08x", (0xFFFFFFFF & intColor));
            mNotificationBadgeColor.setSummary(hexColor);
            mNotificationBadgeColor.setOnPreferenceChangeListener(this);
            mNotificationBadgeStyle = (ListPreference) findPreference("badge_style");
            // Reads the stored style string, defaulting to the first entry value, and converts it
            // to its index in the list; that index also drives the text color check below.
            int badgeStyle = mNotificationBadgeStyle.findIndexOfValue(SettingsProvider.getString(mContext,
                    "badge_style", mNotificationBadgeStyle.getEntryValues()[0].toString()));
            mNotificationBadgeStyle.setValueIndex(badgeStyle);
            mNotificationBadgeStyle.setOnPreferenceChangeListener(this);
            updatePrefs();
            // Compares the list index, not the stored string, against the renderer constant, so
            // the entry order in the XML must match those constants.
            if (badgeStyle == BadgeRenderer.BADGE_STYLE_DOTS_WITH_COUNT) {
                // notification badge text color
                mNotificationBadgeTextColor = (ColorPickerPreference) findPreference("badge_text_color");
                intColor = SettingsProvider.getInt(mContext, "badge_text_color", 0xFF000000
                        | Color.BLACK);
                hexColor = String.format("#%08x", (0xFFFFFFFF & intColor));
                mNotificationBadgeTextColor.setSummary(hexColor);
                mNotificationBadgeTextColor.setOnPreferenceChangeListener(this);
            } else {
                catBadges.removePreference(findPreference("badge_text_color"));
            }
        } else {
            // Without notification access, the whole badge category goes, including style and
            // colors.
            removePreference("notif_badge_options");
        }

        // The deep-shortcut colors are set up whatever the notification access; their alpha
        // sliders are turned off, so the picker offers no transparency for them.
        mDeepShortcutTextColor = (ColorPickerPreference) findPreference("deep_shortcuts_text_color");
        int intColor = SettingsProvider.getInt(mContext, "deep_shortcuts_text_color", 0xFF000000 | Color.BLACK);
        String hexColor = String.format("#%08x", (0xFFFFFFFF & intColor));
        mDeepShortcutTextColor.setSummary(hexColor);
        mDeepShortcutTextColor.setOnPreferenceChangeListener(this);
        mDeepShortcutTextColor.setAlphaSliderEnabled(false);
        // deep shortcut background color
        mDeepShortcutBackgroundColor = (ColorPickerPreference) findPreference("deep_shortcuts_background_color");
        intColor = SettingsProvider.getInt(mContext, "deep_shortcuts_background_color", 0xFF000000 | Color.WHITE);
        hexColor = String.format("#%08x", (0xFFFFFFFF & intColor));
        mDeepShortcutBackgroundColor.setSummary(hexColor);
        mDeepShortcutBackgroundColor.setOnPreferenceChangeListener(this);
        mDeepShortcutBackgroundColor.setAlphaSliderEnabled(false);
        // deep shortcut divider color
        mDeepShortcutDividerColor = (ColorPickerPreference) findPreference("deep_shortcuts_divider_color");
        intColor = SettingsProvider.getInt(mContext, "deep_shortcuts_divider_color", 0xFF000000
                | 0x1976D2);
        hexColor = String.format("#%08x", (0xFFFFFFFF & intColor));
        mDeepShortcutDividerColor.setSummary(hexColor);
        mDeepShortcutDividerColor.setOnPreferenceChangeListener(this);
        mDeepShortcutDividerColor.setAlphaSliderEnabled(false);
        // deep shortcut icon color
        mDeepShortcutIconColor = (ColorPickerPreference) findPreference("deep_shortcuts_icon_color");
        intColor = SettingsProvider.getInt(mContext, "deep_shortcuts_icon_color", 0xFF000000
                | Color.BLACK);
        hexColor = String.format("#%08x", (0xFFFFFFFF & intColor));
        mDeepShortcutIconColor.setSummary(hexColor);
        mDeepShortcutIconColor.setOnPreferenceChangeListener(this);
        mDeepShortcutIconColor.setAlphaSliderEnabled(false);
    }

    private void updatePrefs() {
        updateSummary(mNotificationBadgeStyle, mNotificationBadgeStyle.getValue());
    }

    /**
     * Returning false leaves the click unhandled here.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    /**
     * Same matching as in GeneralFragment: the entry at the index of the first equal value becomes
     * the summary, and no match leaves it unchanged.
     */
    private void updateSummary(ListPreference preference, String value) {
        CharSequence[] values = preference.getEntryValues();
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                preference.setSummary(preference.getEntries()[i]);
                break;
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean value = true;
        if (preference == mDeepShortcutBackgroundColor) {
            // The new value is turned into a string and parsed as an int, formatted as an ARGB hex
            // string, then parsed back to an int for storage; the hex string is also shown as the
            // summary. The five other color branches follow the same steps with their own keys.
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(
                    String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "deep_shortcuts_background_color", intHex);
            preference.setSummary(hex);
        } else if (preference == mDeepShortcutTextColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(
                    String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "deep_shortcuts_text_color", intHex);
            preference.setSummary(hex);
        } else if (preference == mDeepShortcutDividerColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(
                    String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "deep_shortcuts_divider_color", intHex);
            preference.setSummary(hex);
        } else if (preference == mDeepShortcutIconColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(
                    String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "deep_shortcuts_icon_color", intHex);
            preference.setSummary(hex);
        } else if (preference == mNotificationBadgeColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(
                    String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "badge_color", intHex);
            preference.setSummary(hex);
        } else if (preference == mNotificationBadgeTextColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(
                    String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "badge_text_color", intHex);
            preference.setSummary(hex);
        }else if (preference == mNotificationBadgeStyle) {
            // The chosen style is converted to its index and applied, then refreshSettings
            // rebuilds the screen so the badge text color option appears or disappears to match
            // the new style.
            String newStyle = (String) newValue;
            int badgeStyle = mNotificationBadgeStyle.findIndexOfValue(newStyle);
            mNotificationBadgeStyle.setSummary(mNotificationBadgeStyle.getEntries()[badgeStyle]);
            mNotificationBadgeStyle.setValueIndex(badgeStyle);
            refreshSettings();
        } else {
            value = false;
        }
        return value;
    }

    /**
     * Rebuilding on each resume re-reads the enabled listener packages, so granting notification
     * access elsewhere and returning shows the badge options.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshSettings();
    }
}
