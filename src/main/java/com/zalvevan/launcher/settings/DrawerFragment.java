/*
 * Builds the app drawer settings screen and saves each change through SettingsProvider.
 * refreshSettings inflates the preference XML, reads stored values to set switch states and color
 * summaries, and drops rows that depend on a switch being in a certain state. onPreferenceChange
 * then stores each edit, and for the two switches it calls refreshSettings again so the list is
 * rebuilt to match. The status bar list shows the label of its matching entry as its summary, the
 * hidden apps row opens a separate activity, and turning off the search bar brings up a warning
 * dialog built in onCreateDialog.
 */
package com.zalvevan.launcher.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.util.ThemeHelper;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class DrawerFragment extends CyanidePreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    /**
     * Key of the row that opens HiddenAppsActivity; its Preference is looked up at the end of
     * refreshSettings and compared by identity in onPreferenceTreeClick.
     */
    private static final String HIDDEN_APPS = "hidden_apps";
    /**
     * Dialog id passed to showDialog when the search bar is turned off, and matched in
     * onCreateDialog.
     */
    private static final int HIDDEN_APPS_WARNING = 1;
    /**
     * Key of the category holding the two search bar color rows, which are removed from it while
     * the search bar is off.
     */
    private static final String CAT_SEARCH_BAR = "search_bar_options";
    private Preference mHiddenApps;
    private ColorPickerPreference mAppDrawerBackgroundColor;
    private ColorPickerPreference mAppDrawerTextColor;
    private ColorPickerPreference mAppDrawerSearchIconColor;
    private ColorPickerPreference mAppDrawerSearchTextColor;
    private ColorPickerPreference mFastScrollColor;
    private ListPreference mStatusBarColor;
    private SwitchPreference mHideLabel;
    private SwitchPreference mShowSearch;
    /**
     * Search bar flag as read by the latest refreshSettings; onPreferenceChange reads it right
     * after a rebuild to decide on the warning.
     */
    private boolean showSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the whole list; each switch toggle runs the same method again.
        refreshSettings();
    }
    
    /**
     * Rebuilds the list from scratch. Clearing the screen first keeps a second run from adding
     * every row twice, and inflating the XML again brings back rows removed on an earlier run
     * before the checks below decide afresh. Each row found by key here is assumed to exist in
     * drawer_preferences, since the casts and calls that follow have no null checks.
     */
    public void refreshSettings() {
        PreferenceScreen prefs = getPreferenceScreen();
        if (prefs != null) {
            prefs.removeAll();
        }

        addPreferencesFromResource(R.xml.drawer_preferences);
        
        // The toolbar lives in the hosting activity; its first child is taken to be the title
        // TextView and is given the launcher font.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.drawer_title);
            if (toolbar.getChildAt(0) != null) {
                TextView toolbarTitle = (TextView) toolbar.getChildAt(0);
                toolbarTitle.setTypeface(Launcher.mFontStyle);
            }
        }

        // The summary for this list is filled in by updatePrefs near the end of this method.
        mStatusBarColor = (ListPreference) findPreference("app_drawer_use_light_status_bar");
        mStatusBarColor.setOnPreferenceChangeListener(this);

        PreferenceCategory catSearch = (PreferenceCategory) findPreference(CAT_SEARCH_BAR);
        
        // Defaults to true, so with nothing stored the search bar color rows are shown.
        showSearch = SettingsProvider.getBoolean(mContext,
                "drawer_search_bar", true);
        
        boolean hideDrawerLabels = SettingsProvider.getBoolean(mContext,
                "app_drawer_hide_labels", false);
        
        mHideLabel = (SwitchPreference) findPreference(
                "app_drawer_hide_labels");
        mHideLabel.setChecked(hideDrawerLabels);
        mHideLabel.setOnPreferenceChangeListener(this);
        
        mShowSearch = (SwitchPreference) findPreference(
                "drawer_search_bar");
        mShowSearch.setChecked(showSearch);
        mShowSearch.setOnPreferenceChangeListener(this);
        
        mAppDrawerBackgroundColor = (ColorPickerPreference)
                findPreference("app_drawer_bg_color");
        int intColor = SettingsProvider.getInt(mContext,
                "app_drawer_bg_color", 0xff000000);
        // Prints all eight hex digits, alpha first: the default 0xff000000 gives "#ff000000" even
        // though the int is negative, because %x prints an int as unsigned.
        String hexColor = String.format("#%08x", (0xffffffff & intColor));
        mAppDrawerBackgroundColor.setSummary(hexColor);
        mAppDrawerBackgroundColor.setOnPreferenceChangeListener(this);

        // With labels hidden, the label color row is taken off the screen; switching labels back
        // on reruns this method and restores it from the XML.
        if (!hideDrawerLabels) {

            mAppDrawerTextColor = (ColorPickerPreference)
                    findPreference("app_drawer_app_text_color");
            intColor = SettingsProvider.getInt(mContext,
                    "app_drawer_app_text_color", 0xffffffff);
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mAppDrawerTextColor.setSummary(hexColor);
            mAppDrawerTextColor.setOnPreferenceChangeListener(this);
        } else {
            removePreference("app_drawer_app_text_color");
        }

        mFastScrollColor = (ColorPickerPreference)
                findPreference("all_apps_fast_scroll_color");
        intColor = SettingsProvider.getInt(mContext,
                "all_apps_fast_scroll_color", ThemeHelper.CYANIDE_BLUE);
        hexColor = String.format("#%08x", (0xffffffff & intColor));
        mFastScrollColor.setSummary(hexColor);
        mFastScrollColor.setOnPreferenceChangeListener(this);
        
        // The search colors follow the same rule as the label color, but they are removed from
        // their category rather than from the screen root.
        if (showSearch) {

            mAppDrawerSearchIconColor = (ColorPickerPreference)
                    findPreference("app_drawer_search_icon_color");
            intColor = SettingsProvider.getInt(mContext,
                    "app_drawer_search_icon_color", 0xff000000);
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mAppDrawerSearchIconColor.setSummary(hexColor);
            mAppDrawerSearchIconColor.setOnPreferenceChangeListener(this);

            mAppDrawerSearchTextColor = (ColorPickerPreference)
                    findPreference("app_drawer_search_text_color");
            intColor = SettingsProvider.getInt(mContext,
                    "app_drawer_search_text_color", 0xff000000);
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mAppDrawerSearchTextColor.setSummary(hexColor);
            mAppDrawerSearchTextColor.setOnPreferenceChangeListener(this);
        } else {
            catSearch.removePreference(findPreference("app_drawer_search_text_color"));
            catSearch.removePreference(findPreference("app_drawer_search_icon_color"));
        }
        
        // Must run after mStatusBarColor has been found above, since it reads that row's current
        // value.
        updatePrefs();
        
        mHiddenApps = findPreference(HIDDEN_APPS);
        
    }

    /**
     * Opens HiddenAppsActivity for the hidden apps row; every click, including that one, still
     * passes on to the base class handling.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.frag_slide_left_enter, R.animator.frag_slide_left_exit,
                        R.animator.frag_slide_right_enter, R.animator.frag_slide_right_exit);

        if (preference == mHiddenApps) {
            Intent intent = new Intent(mActivity, HiddenAppsActivity.class);
            startActivity(intent);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void updatePrefs() {
        updateSummary(mStatusBarColor, mStatusBarColor.getValue());
    }

    /**
     * Sets the summary to the entry label at the same index as value. For example, with entry
     * values ["0","1"] and value "1", the summary becomes entries[1]; if no entry matches, the
     * summary is left as it was.
     */
    private void updateSummary(ListPreference pref, String value) {
        CharSequence[] array = pref.getEntryValues();
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                pref.setSummary(pref.getEntries()[i]);
                break;
            }
        }
    }

    /**
     * Stores each edit under its own key and returns true for every row handled here, so the
     * preference accepts the new value; any other row gets false and the change is refused.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = false;
        if (preference == mStatusBarColor) {
            updateSummary((ListPreference) preference, (String) newValue);
            result = true;
        } else if (preference == mAppDrawerBackgroundColor) {
            // Color edits arrive as an int through newValue's string form. They are turned into
            // the picker's ARGB hex string, that string is parsed back to an int for storage, and
            // the same string becomes the summary.
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext, "app_drawer_bg_color", intHex);
            preference.setSummary(hex);
            result = true;
        } else if (preference == mHideLabel) {
            boolean value = (Boolean) newValue;
            SettingsProvider.putBoolean(mContext,
                    "app_drawer_hide_labels", value);
            // Rebuilds the screen so the label color row appears or disappears to match.
            refreshSettings();
            result = true;
        } else if (preference == mAppDrawerTextColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "app_drawer_app_text_color", intHex);
            preference.setSummary(hex);
            result = true;
        } else if (preference == mShowSearch) {
            boolean value = (Boolean) newValue;
            SettingsProvider.putBoolean(mContext,
                    "drawer_search_bar", value);
            // refreshSettings reloads showSearch from the value just stored, so the check below
            // sees the new state: the warning appears only when the search bar has just been
            // turned off.
            refreshSettings();
            if (!showSearch) {
                showDialog(HIDDEN_APPS_WARNING);
            }
            result = true;
        } else if (preference == mAppDrawerSearchIconColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "app_drawer_search_icon_color", intHex);
            preference.setSummary(hex);
            result = true;
        } else if (preference == mAppDrawerSearchTextColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "app_drawer_search_text_color", intHex);
            preference.setSummary(hex);
            result = true;
        } else if (preference == mFastScrollColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "all_apps_fast_scroll_color", intHex);
            preference.setSummary(hex);
            result = true;
        }

        return result;
    }
    
    /**
     * Builds the warning with a single OK button that only dismisses it; any other id yields null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case HIDDEN_APPS_WARNING:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                alertDialog.setTitle(R.string.dialog_warning_title);
                alertDialog.setMessage(R.string.dialog_warning_message);
                alertDialog.setPositiveButton(R.string.ok_title, null);
                dialog = alertDialog.create();
                break;
            default:
                dialog = null;
            break;
        }
        return dialog;
    }
}
