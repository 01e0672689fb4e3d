/*
 * Builds a settings screen for the launcher's custom content page from the
 * custom_content_preferences XML and keeps it in step with values read from SettingsProvider. Four
 * switches (quick app bar, contacts scroller, weather content, search bar) decide which child
 * preferences stay in their categories. Toggling any of them, or changing the weather icon type or
 * contacts style, calls refreshSettings, which clears and rebuilds the whole screen. Colour
 * pickers write their int values to SettingsProvider and show the colour as a hex summary. Turning
 * the contacts scroller on may request the READ_CONTACTS runtime permission and then shows a
 * warning dialog.
 */
package com.zalvevan.launcher.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zalvevan.launcher.CyanideActivity;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.contacts.ContactSelectActivity;
import com.zalvevan.launcher.util.ThemeHelper;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

/**
 * Registers itself as the change listener on every preference it handles and tells them apart in
 * onPreferenceChange by object identity against the fields below, so those fields must point at
 * the preferences currently on screen.
 */
public class CustomContentSettings extends CyanidePreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 0;

    /**
     * Keys of the PreferenceCategory groups in the XML; when a feature is switched off, its child
     * preferences are removed from these groups.
     */
    private static final String CAT_APP_BAR = "quick_app_bar";
    private static final String CAT_CONTACTS_BAR = "quick_contacts_bar";
    private static final String CAT_SEARCH = "search_bar_options";
    private static final String CAT_WEATHER = "weather_content";

    /**
     * These are positions in the icon type list's entry values, not stored strings; they are
     * compared with the index that findIndexOfValue returns.
     */
    private static final int WEATHER_ICON_MONO = 0;
    private static final int WEATHER_ICON_COLORED = 1;

    /**
     * Dialog id passed to showDialog and handled in onCreateDialog.
     */
    private static final int CONTACTS_WARNING = 1;

    private ListPreference mContactsStyle;
    private ListPreference mWeatherIconType;

    private Preference mContactSelect;

    private SwitchPreference mContactsScroller;
    private SwitchPreference mLeftWeatherContent;
    private SwitchPreference mQuickAppBar;
    private SwitchPreference mShowSearchBar;

    /**
     * Holds the contacts switch state from the latest refreshSettings run; onPreferenceChange
     * reads it after a refresh to decide whether to show the warning.
     */
    private boolean mShowContacts;

    /**
     * Each picker field is reassigned only when its section is shown, so a field for a hidden
     * section still holds the object from an earlier refresh, or null if the section was never
     * shown.
     */
    private ColorPickerPreference mAppBarBgColor;
    private ColorPickerPreference mContactsBgColor;
    private ColorPickerPreference mContactsNameColor;
    private ColorPickerPreference mMainBackgroundColor;
    private ColorPickerPreference mSearchBarColor;
    private ColorPickerPreference mWeatherBackgroundColor;
    private ColorPickerPreference mWeatherCityColor;
    private ColorPickerPreference mWeatherIconColor;
    private ColorPickerPreference mWeatherInfoTitleColor;
    private ColorPickerPreference mWeatherInfoSummaryColor;
    private ColorPickerPreference mWeatherCurrentInfoColor;
    private ColorPickerPreference mWeatherRefreshIconColor;

    private ListPreference mPageAnimation;
    private ListPreference mImmersiveMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshSettings();
    }

    /**
     * Rebuilds the screen from scratch: it re-inflates the XML, seeds the switches, then for each
     * section either wires up its pickers and lists or removes their preferences. It is called
     * from onCreate and again after every change that adds or removes preferences.
     */
    public void refreshSettings() {
        PreferenceScreen prefs = getPreferenceScreen();
        if (prefs != null) {
            // addPreferencesFromResource adds to the existing hierarchy, so without clearing first
            // each refresh would append a second copy of every preference.
            prefs.removeAll();
        }

        addPreferencesFromResource(R.xml.custom_content_preferences);

        // The toolbar belongs to the hosting activity; the null check lets the fragment run in an
        // activity whose layout has no toolbar with this id.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.custom_content_title);
            // Relies on the toolbar's first child being its title TextView; the cast would fail if
            // another view type came first.
            if (toolbar.getChildAt(0) != null) {
                ((TextView) toolbar.getChildAt(0)).setTypeface(Launcher.mFontStyle);
            }
        }

        final PreferenceCategory catAppBar =
                (PreferenceCategory) findPreference(CAT_APP_BAR);
        final PreferenceCategory catContactsBar =
                (PreferenceCategory) findPreference(CAT_CONTACTS_BAR);
        final PreferenceCategory catWeather =
                (PreferenceCategory) findPreference(CAT_WEATHER);
        final PreferenceCategory catSearch =
                (PreferenceCategory) findPreference(CAT_SEARCH);

        // boolean checks
        boolean showQuickApps = SettingsProvider.getBoolean(mContext,
                "left_show_quick_apps_bar", true);
        // Kept in a field, unlike the other three flags, because onPreferenceChange needs it after
        // the refresh.
        mShowContacts = SettingsProvider.getBoolean(mActivity,
                "left_show_contacts_scroller", true);
        boolean showWeatherContent = SettingsProvider.getBoolean(mContext,
                "left_weather_show", true);
        boolean showSearchBar = SettingsProvider.getBoolean(mContext,
                "search_bar_visibility", true);

        // Each switch is re-found after inflation and checked from SettingsProvider, and every
        // flag defaults to true, so with nothing stored all four sections are shown.
        mQuickAppBar = (SwitchPreference) findPreference(
                "left_show_quick_apps_bar");
        mQuickAppBar.setChecked(showQuickApps);
        mQuickAppBar.setOnPreferenceChangeListener(this);
        mContactsScroller = (SwitchPreference) findPreference(
                 "left_show_contacts_scroller");
        mContactsScroller.setChecked(mShowContacts);
        mContactsScroller.setOnPreferenceChangeListener(this);
        mLeftWeatherContent = (SwitchPreference) findPreference(
                "left_weather_show");
        mLeftWeatherContent.setChecked(showWeatherContent);
        mLeftWeatherContent.setOnPreferenceChangeListener(this);
        mShowSearchBar = (SwitchPreference) findPreference(
                "search_bar_visibility");
        mShowSearchBar.setChecked(showSearchBar);
        mShowSearchBar.setOnPreferenceChangeListener(this);

        // Add hex values to summaries
        String hexColor;
        int intColor;

        // When the app bar is on, its colour picker gets a summary and a listener; when it is off,
        // both the colour picker and the go-home option are removed.
        if (showQuickApps) {
            // app bar background color picker
            mAppBarBgColor = (ColorPickerPreference) findPreference(
                    "app_bar_bg_color");
            intColor = SettingsProvider.getInt(mContext,
                    "app_bar_bg_color", 0x4a000000);
            // %08x pads to eight hex digits including alpha, so the default 0x4a000000 gives
            // "#4a000000".
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mAppBarBgColor.setSummary(hexColor);
            mAppBarBgColor.setOnPreferenceChangeListener(this);
        } else {
            catAppBar.removePreference(findPreference("app_bar_bg_color"));
            catAppBar.removePreference(findPreference("left_quick_apps_bar_go_home"));
        }

        // page background color picker
        mMainBackgroundColor = (ColorPickerPreference) findPreference(
                "custom_content_background_color");
        // The page background picker sits outside every conditional, so it is on the screen
        // whichever switches are set; with nothing stored the default 0x0 shows as "#00000000".
        intColor = SettingsProvider.getInt(mContext,
                "custom_content_background_color", 0x0);
        hexColor = String.format("#%08x", (0xffffffff & intColor));
        mMainBackgroundColor.setSummary(hexColor);
        mMainBackgroundColor.setOnPreferenceChangeListener(this);

        if (showWeatherContent) {
            // weather background color picker
            mWeatherBackgroundColor = (ColorPickerPreference) findPreference(
                    "left_weather_background_color");
            intColor = SettingsProvider.getInt(mContext,
                    "left_weather_background_color",
                    0xff263238);
            // A negative int such as 0xff263238 still prints as its 32-bit hex form, giving
            // "#ff263238".
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mWeatherBackgroundColor.setSummary(hexColor);
            mWeatherBackgroundColor.setOnPreferenceChangeListener(this);

            // weather city text color picker
            mWeatherCityColor = (ColorPickerPreference) findPreference(
                    "left_weather_city_text_color");
            intColor = SettingsProvider.getInt(mContext,
                    "left_weather_city_text_color",
                    0xffffffff);
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mWeatherCityColor.setSummary(hexColor);
            mWeatherCityColor.setOnPreferenceChangeListener(this);

            // weather info title text color picker
            mWeatherInfoTitleColor = (ColorPickerPreference) findPreference(
                    "left_weather_info_title_text_color");
            intColor = SettingsProvider.getInt(mContext,
                    "left_weather_info_title_text_color",
                    ThemeHelper.CYANIDE_BLUE);
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mWeatherInfoTitleColor.setSummary(hexColor);
            mWeatherInfoTitleColor.setOnPreferenceChangeListener(this);

            // weather info summary text color picker
            mWeatherInfoSummaryColor = (ColorPickerPreference) findPreference(
                    "left_weather_info_summary_text_color");
            intColor = SettingsProvider.getInt(mContext,
                    "left_weather_info_summary_text_color",
                    0xffffffff);
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mWeatherInfoSummaryColor.setSummary(hexColor);
            mWeatherInfoSummaryColor.setOnPreferenceChangeListener(this);

            // weather current info text color picker
            mWeatherCurrentInfoColor = (ColorPickerPreference) findPreference(
                    "left_weather_current_info_text_color");
            intColor = SettingsProvider.getInt(mContext,
                    "left_weather_current_info_text_color",
                    0xffffffff);
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mWeatherCurrentInfoColor.setSummary(hexColor);
            mWeatherCurrentInfoColor.setOnPreferenceChangeListener(this);

            // weather refresh icon color picker
            mWeatherRefreshIconColor = (ColorPickerPreference) findPreference(
                    "left_weather_refresh_icon_color");
            intColor = SettingsProvider.getInt(mContext,
                    "left_weather_refresh_icon_color",
                    0xffffffff);
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mWeatherRefreshIconColor.setSummary(hexColor);
            mWeatherRefreshIconColor.setOnPreferenceChangeListener(this);

            // Weather Icon type
            mWeatherIconType = (ListPreference) findPreference("left_weather_icon_type");
            // The stored string, or the first entry value when nothing is stored, is turned into
            // its index in the entry values; that index is both set on the list and used to choose
            // the icon colour branch.
            int iconType = mWeatherIconType.findIndexOfValue(SettingsProvider.getString(mContext,
                    "left_weather_icon_type",
                    mWeatherIconType.getEntryValues()[0].toString()));
            mWeatherIconType.setValueIndex(iconType);
            mWeatherIconType.setOnPreferenceChangeListener(this);

            // Only the mono icon type (index 0) keeps the icon colour picker; any other index
            // removes it from the weather category.
            if (iconType == WEATHER_ICON_MONO) {
                // weather icon color
                mWeatherIconColor = (ColorPickerPreference) findPreference(
                        "left_weather_icon_color");
                intColor = SettingsProvider.getInt(mContext,
                        "left_weather_icon_color",
                        0xffff0000);
                hexColor = String.format("#%08x", (0xffffffff & intColor));
                mWeatherIconColor.setSummary(hexColor);
                mWeatherIconColor.setOnPreferenceChangeListener(this);
            } else {
                catWeather.removePreference(findPreference("left_weather_icon_color"));
            }

            // Sets the icon type summary to the display entry that matches the list's current
            // value.
            updateIconPrefs();
        } else {
            // With weather content off, all eight weather children are removed, leaving only what
            // else the category holds in the XML, such as the weather switch.
            catWeather.removePreference(findPreference("left_weather_background_color"));
            catWeather.removePreference(findPreference("left_weather_city_text_color"));
            catWeather.removePreference(findPreference("left_weather_current_info_text_color"));
            catWeather.removePreference(findPreference("left_weather_icon_type"));
            catWeather.removePreference(findPreference("left_weather_icon_color"));
            catWeather.removePreference(findPreference("left_weather_info_summary_text_color"));
            catWeather.removePreference(findPreference("left_weather_info_title_text_color"));
            catWeather.removePreference(findPreference("left_weather_refresh_icon_color"));
        }

        if (mShowContacts) {
            // contacts background color picker
            mContactsBgColor = (ColorPickerPreference) findPreference(
                    "left_contacts_background_color");
            intColor = SettingsProvider.getInt(mContext,
                    "left_contacts_background_color",
                    0x4a000000);
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mContactsBgColor.setSummary(hexColor);
            mContactsBgColor.setOnPreferenceChangeListener(this);

            // contacts text color picker
            mContactsNameColor = (ColorPickerPreference) findPreference(
                    "left_contacts_text_color");
            intColor = SettingsProvider.getInt(mContext,
                    "left_contacts_text_color",
                    0xffffffff);
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mContactsNameColor.setSummary(hexColor);
            mContactsNameColor.setOnPreferenceChangeListener(this);

            // contacts style type
            mContactsStyle = (ListPreference) findPreference("left_contacts_style");
            // Same index lookup as the weather icon type: the stored style string, or the first
            // entry value by default, becomes a position in the entry values.
            int contactsStyle = mContactsStyle.findIndexOfValue(SettingsProvider.getString(mContext,
                    "left_contacts_style",
                    mContactsStyle.getEntryValues()[0].toString()));
            mContactsStyle.setValueIndex(contactsStyle);
            mContactsStyle.setOnPreferenceChangeListener(this);

            // Found before the style check so onPreferenceTreeClick can compare against it; when
            // it is then removed, the field still refers to the detached preference.
            mContactSelect = findPreference("contacts_select");
            // A style at index 1 hides the contact select entry; other indexes keep it.
            if (contactsStyle == 1) {
                catContactsBar.removePreference(findPreference("contacts_select"));
            }

            updateContactsStyle();
        } else {
            catContactsBar.removePreference(findPreference("left_contacts_background_color"));
            // The scroller count preference is only removed here; when contacts are shown it is
            // left as the XML defines it, with no listener from this fragment.
            catContactsBar.removePreference(findPreference("left_contacts_scroller_count"));
            catContactsBar.removePreference(findPreference("left_contacts_text_color"));
            catContactsBar.removePreference(findPreference("left_contacts_style"));
            catContactsBar.removePreference(findPreference("contacts_select"));
        }

        if (showSearchBar) {
            // search bar background color picker
            mSearchBarColor = (ColorPickerPreference) findPreference(
                    "search_bar_background_color");
            intColor = SettingsProvider.getInt(mContext,
                    "search_bar_background_color",
                    ThemeHelper.CYANIDE_BLUE);
            // With nothing stored, the search bar colour defaults to ThemeHelper.CYANIDE_BLUE, the
            // same default used for the weather info title colour.
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mSearchBarColor.setSummary(hexColor);
            mSearchBarColor.setOnPreferenceChangeListener(this);
        } else {
            catSearch.removePreference(findPreference("search_bar_background_color"));
        }

        // Hide status bar
        mImmersiveMode = (ListPreference) findPreference("left_page_immersive_mode");
        mImmersiveMode.setOnPreferenceChangeListener(this);

        // Runs last so the immersive mode summary reflects the freshly inflated list.
        updatePrefs();
    }

    /**
     * Mirrors the immersive mode list's current value into its summary.
     */
    private void updatePrefs() {
        updateSummary(mImmersiveMode, mImmersiveMode.getValue());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Callable only after mWeatherIconType has been found, which refreshSettings does just before
     * calling it.
     */
    private void updateIconPrefs() {
        updateSummary(mWeatherIconType, mWeatherIconType.getValue());
    }

    private void updateContactsStyle() {
        updateSummary(mContactsStyle, mContactsStyle.getValue());
    }

    /**
     * Scans the entry values for newValue and sets the summary to the display entry at the same
     * index; if values were {"0","1"} and newValue "1", the summary becomes entries[1]. With no
     * match, or a null newValue, the summary stays as it was.
     */
    private void updateSummary(ListPreference pref, String newValue) {
        CharSequence[] values = pref.getEntryValues();
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(newValue)) {
                pref.setSummary(pref.getEntries()[i]);
                break;
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Switch branches call setChecked themselves before refreshSettings so the rebuild sees
        // the new state and adds or removes that section's preferences.
        if (preference == mContactsScroller) {
            boolean value = (Boolean) newValue;
            if (value == true) {
                // The permission request runs asynchronously, so the screen rebuild and the dialog
                // below go ahead without waiting for the user's answer.
                checkContactsPermission();
            }
            mContactsScroller.setChecked(value);
            refreshSettings();
            // mShowContacts was just re-read by refreshSettings, so the warning appears only when
            // that read reports contacts as shown, whether that came from turning the switch on or
            // from a value already stored.
            if (mShowContacts) {
                showDialog(CONTACTS_WARNING);
            }
            return true;
        } else if (preference == mQuickAppBar) {
            boolean value = (Boolean) newValue;
            mQuickAppBar.setChecked(value);
            refreshSettings();
            return true;
        } else if (preference == mAppBarBgColor) {
            // The picked colour arrives as an Integer; it is turned into an ARGB hex string for
            // the summary and parsed back to the int that is stored under the same key the refresh
            // reads.
            String hex = ColorPickerPreference.convertToARGB(
                    Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "app_bar_bg_color", intHex);
            preference.setSummary(hex);
            return true;
        }  else if (preference == mMainBackgroundColor) {
            String hex = ColorPickerPreference.convertToARGB(
                    Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "custom_content_background_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mLeftWeatherContent) {
            boolean value = (Boolean) newValue;
            mLeftWeatherContent.setChecked(value);
            refreshSettings();
            return true;
        } else if (preference == mWeatherBackgroundColor) {
            String hex = ColorPickerPreference.convertToARGB(
                    Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "left_weather_background_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mWeatherCityColor) {
            String hex = ColorPickerPreference.convertToARGB(
                    Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "left_weather_city_text_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mWeatherCurrentInfoColor) {
            String hex = ColorPickerPreference.convertToARGB(
                    Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "left_weather_current_info_text_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mWeatherInfoSummaryColor) {
            String hex = ColorPickerPreference.convertToARGB(
                    Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "left_weather_info_summary_text_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mWeatherInfoTitleColor) {
            String hex = ColorPickerPreference.convertToARGB(
                    Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "left_weather_info_title_text_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mWeatherIconType) {
            String value = (String) newValue;
            int iconType = mWeatherIconType.findIndexOfValue(value);
            // Sets the summary from the new index right away; the refresh that follows then
            // decides whether the icon colour picker is shown.
            mWeatherIconType.setSummary(mWeatherIconType.getEntries()[iconType]);
            mWeatherIconType.setValueIndex(iconType);
            refreshSettings();
            return true;
        } else if (preference == mWeatherRefreshIconColor) {
            String hex = ColorPickerPreference.convertToARGB(
                    Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "left_weather_refresh_icon_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mPageAnimation) {
            updateSummary((ListPreference) preference, (String) newValue);
            return true;
        } else if (preference == mContactsBgColor) {
            String hex = ColorPickerPreference.convertToARGB(
                    Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "left_contacts_background_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mContactsNameColor) {
            String hex = ColorPickerPreference.convertToARGB(
                    Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "left_contacts_text_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mContactsStyle) {
            String value = (String) newValue;
            int contactsStyle = mContactsStyle.findIndexOfValue(value);
            // The new style is applied to the list before the rebuild, which adds or removes the
            // contact select entry according to the style index.
            mContactsStyle.setSummary(mContactsStyle.getEntries()[contactsStyle]);
            mContactsStyle.setValueIndex(contactsStyle);
            refreshSettings(); // need to refresh to get preference if added or removed
            // Set the preference changed flag
            CyanideActivity.prefChanged = true;
            return true;
        } else if (preference == mWeatherIconColor) {
            String hex = ColorPickerPreference.convertToARGB(
                    Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "left_weather_icon_color", intHex);
            preference.setSummary(hex);
            return true;
         } else if (preference == mShowSearchBar) {
            boolean value = (Boolean) newValue;
            mShowSearchBar.setChecked(value);
            refreshSettings();
            return true;
        } else if (preference == mSearchBarColor) {
            String hex = ColorPickerPreference.convertToARGB(
                    Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "search_bar_background_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mImmersiveMode) {
            // Immersive mode only updates its summary here; storing the value is left to the
            // framework when true is returned.
            updateSummary((ListPreference) preference, (String) newValue);
            return true;
        }
        return false;
    }

    /**
     * Runtime permission checks exist only from Android 6.0 (API 23); on older versions the
     * permission is granted at install time, so nothing is asked.
     */
    private void checkContactsPermission() {
        // Request the contacts permission if it has not been granted yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                // The answer comes back through onRequestPermissionsResult with request code 0.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // An empty grantResults array means the request was cancelled.
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case CONTACTS_WARNING:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                alertDialog.setTitle(R.string.contacts_dialog_warning);
                alertDialog.setMessage(R.string.contacts_dialog_message);
                // A positive button with a null listener only dismisses the dialog.
                alertDialog.setPositiveButton(R.string.ok_title, null);
                dialog = alertDialog.create();
                return dialog;
            default:
                break;
        }
        // Any other id gives null, so no dialog is created for it.
        return null;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == mContactSelect) {
            // start the contact select activity
            Intent i = new Intent(getActivity(), ContactSelectActivity.class);
            startActivity(i);
        }
        // Called for every clicked preference, including the contact select entry, so default
        // handling still runs.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

}
