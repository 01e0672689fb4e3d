/*
 * Builds and maintains the settings screen for the launcher's top widget card. refreshSettings
 * clears the screen, inflates R.xml.top_widget_preferences, loads stored values through
 * SettingsProvider into the new preferences, then removes the colour rows that the custom-colour
 * and gradient switches leave unused. onPreferenceChange handles edits: the two switches and the
 * weather icon style trigger a full rebuild, colour pickers write the picked colour to
 * SettingsProvider and show it as hex, and list preferences update their summaries. Because every
 * rebuild inflates new preference objects, the fields are reassigned each time and
 * onPreferenceChange matches them by identity.
 */
package com.zalvevan.launcher.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.preference.NumberPickerPreference;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class TopWidgetFragment extends CyanidePreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Each of these is taken from the screen only when its row is shown after a rebuild;
     * onPreferenceChange compares the changed preference against them by reference.
     */
    private ListPreference mCardAnimation;
    private ListPreference mGradientOrientation;
    private SwitchPreference mUseCustomColors;
    private SwitchPreference mUseGradientBackground;
    private NumberPickerPreference eventCount;
    private ListPreference mEventDisplayPeriod;
    private ListPreference mIconType;
    private ColorPickerPreference mCenterColor;
    private ColorPickerPreference mEndColor;
    private ColorPickerPreference mStartColor;
    private ColorPickerPreference mSolidBackgroundColor;
    private ColorPickerPreference mTextColor;
    private ColorPickerPreference mInfoTextColor;
    private ColorPickerPreference mIconColor;

    /**
     * The screen is first built here and rebuilt later by onPreferenceChange through
     * refreshSettings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshSettings();

    }

    /**
     * removeAll must run before the XML is inflated again, or every preference would appear twice;
     * all findPreference calls below then see only the new objects.
     */
    public void refreshSettings() {
        PreferenceScreen prefs = getPreferenceScreen();
        if (prefs != null) {
            prefs.removeAll();
        }

        addPreferencesFromResource(R.xml.top_widget_preferences);

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // Only the title is set; the first toolbar child, when present, is cast to TextView and
        // given the launcher font.
        if (toolbar != null) {
            // Make sure the toolbar exists in the activity and is not null
            toolbar.setTitle(R.string.top_widget_title);
            if (toolbar.getChildAt(0) != null) {
                ((TextView) toolbar.getChildAt(0)).setTypeface(com.zalvevan.launcher.Launcher.mFontStyle);
            }
        }
        
        // Both switch values come from SettingsProvider with default false and decide which colour
        // rows survive: custom colours off removes every colour row except the icon colour; custom
        // colours on with gradient off removes the gradient rows; custom colours on with gradient
        // on removes the solid background.
        boolean useCustomColors = SettingsProvider.getBoolean(mActivity,
                "top_card_use_custom_colors", false);
        boolean useGradient = SettingsProvider.getBoolean(mActivity,
                "top_card_use_gradient_background", false);

        // The XML must declare every key looked up here with the matching type, since each result
        // is cast and used at once.
        eventCount = (NumberPickerPreference) findPreference("top_card_events_count");

        mUseCustomColors = (SwitchPreference) findPreference("top_card_use_custom_colors");
        mUseCustomColors.setChecked(useCustomColors);
        mUseCustomColors.setOnPreferenceChangeListener(this);

        mUseGradientBackground = (SwitchPreference) findPreference("top_card_use_gradient_background");
        mUseGradientBackground.setChecked(useGradient);
        mUseGradientBackground.setOnPreferenceChangeListener(this);

        mEventDisplayPeriod = (ListPreference) findPreference("top_card_show_events_period");
        mEventDisplayPeriod.setOnPreferenceChangeListener(this);

        // When nothing is stored the first entry value is used; a stored value must match an entry
        // value, because idx goes straight into setValueIndex and getEntries.
        int idx = mEventDisplayPeriod.findIndexOfValue(SettingsProvider.getString(
                mContext, "top_card_show_events_period", mEventDisplayPeriod.getEntryValues()[0].toString()));
        mEventDisplayPeriod.setValueIndex(idx);
        mEventDisplayPeriod.setSummary(mEventDisplayPeriod.getEntries()[idx]);

        // The event count defaults to 3 and its summary is that stored number as text.
        eventCount.setDefaultValue(SettingsProvider.getInt(getActivity(),
                "top_card_events_count", 3));
        eventCount.setSummary(String.valueOf(SettingsProvider.getInt(getActivity(),
                "top_card_events_count", 3)));
        int intColor;
        String hexColor;
        if (useCustomColors) {
            mTextColor = (ColorPickerPreference) findPreference("top_card_text_color");
            intColor = SettingsProvider.getInt(getActivity(),
                    "top_card_text_color", 0xffffffff);
            mTextColor.setNewPreviewColor(intColor);
            // The stored int is printed as unsigned hex, so -1 (0xffffffff, opaque white) gives
            // #ffffffff and the default 0 gives #00000000; masking with 0xffffffff leaves an int
            // unchanged.
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mTextColor.setSummary(hexColor);
            mTextColor.setOnPreferenceChangeListener(this);

            mInfoTextColor = (ColorPickerPreference) findPreference("top_card_info_text_color");
            intColor = SettingsProvider.getInt(getActivity(),
                    "top_card_info_text_color", 0xffffffff);
            mInfoTextColor.setNewPreviewColor(intColor);
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mInfoTextColor.setSummary(hexColor);
            mInfoTextColor.setOnPreferenceChangeListener(this);

            mSolidBackgroundColor = (ColorPickerPreference) findPreference("top_widget_card_solid_background_color");
            intColor = SettingsProvider.getInt(getActivity(),
                    "top_widget_card_solid_background_color", 0);
            mSolidBackgroundColor.setNewPreviewColor(intColor);
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mSolidBackgroundColor.setSummary(hexColor);
            mSolidBackgroundColor.setOnPreferenceChangeListener(this);


            // Icon style is restored from its stored value, defaulting to the first entry, before
            // updateIconPrefs reads getValue for the summary.
            mIconType = (ListPreference) findPreference("top_card_weather_image_style");
            int iconType = mIconType.findIndexOfValue(SettingsProvider.getString(mContext,
                    "top_card_weather_image_style", mIconType.getEntryValues()[0].toString()));
            mIconType.setValueIndex(iconType);
            mIconType.setOnPreferenceChangeListener(this);
            updateIconPrefs();

            // Icon colour defaults to 0xffffffff, shown as #ffffffff.
            mIconColor = (ColorPickerPreference) findPreference("top_card_image_color");
            intColor = SettingsProvider.getInt(mContext, "top_card_image_color", 0xffffffff);
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mIconColor.setSummary(hexColor);
            mIconColor.setOnPreferenceChangeListener(this);

            if (useGradient) {

                // With the gradient on, start and end default to 0 and center to 0xFF000000
                // (#ff000000), and the orientation list restores its stored entry like the period
                // list above.
                mStartColor = (ColorPickerPreference) findPreference("top_widget_card_start_background_color");
                intColor = SettingsProvider.getInt(getActivity(),
                        "top_widget_card_start_background_color", 0);
                mStartColor.setNewPreviewColor(intColor);
                hexColor = String.format("#%08x", (0xffffffff & intColor));
                mStartColor.setSummary(hexColor);
                mStartColor.setOnPreferenceChangeListener(this);

                mCenterColor = (ColorPickerPreference) findPreference("top_widget_card_center_background_color");
                intColor = SettingsProvider.getInt(getActivity(),
                        "top_widget_card_center_background_color", 0xFF000000);
                mCenterColor.setNewPreviewColor(intColor);
                hexColor = String.format("#%08x", (0xffffffff & intColor));
                mCenterColor.setSummary(hexColor);
                mCenterColor.setOnPreferenceChangeListener(this);

                mEndColor = (ColorPickerPreference) findPreference("top_widget_card_end_background_color");
                intColor = SettingsProvider.getInt(getActivity(),
                        "top_widget_card_end_background_color", 0);
                mEndColor.setNewPreviewColor(intColor);
                hexColor = String.format("#%08x", (0xffffffff & intColor));
                mEndColor.setSummary(hexColor);
                mEndColor.setOnPreferenceChangeListener(this);

                mGradientOrientation = (ListPreference) findPreference("top_widget_card_background_gradient_orientation");
                mGradientOrientation.setOnPreferenceChangeListener(this);

                idx = mGradientOrientation.findIndexOfValue(SettingsProvider
                        .getString(mContext, "top_widget_card_background_gradient_orientation",
                                mGradientOrientation.getEntryValues()[0].toString()));
                mGradientOrientation.setValueIndex(idx);
                mGradientOrientation.setSummary(mGradientOrientation.getEntries()[idx]);

                // With the gradient on, the solid background row is dropped from the screen.
                removePreference("top_widget_card_solid_background_color");

            } else {
                // With the gradient off, the solid background row stays and the three gradient
                // colours and the orientation are removed.
                removePreference("top_widget_card_start_background_color");
                removePreference("top_widget_card_center_background_color");
                removePreference("top_widget_card_end_background_color");
                removePreference("top_widget_card_background_gradient_orientation");
            }
        } else {
            // With custom colours off, every text, background and gradient row goes; the icon
            // style and icon colour rows remain, but their fields are not looked up in this
            // branch.
            removePreference("top_card_text_color");
            removePreference("top_card_info_text_color");
            removePreference("top_widget_card_solid_background_color");
            removePreference("top_widget_card_start_background_color");
            removePreference("top_widget_card_center_background_color");
            removePreference("top_widget_card_end_background_color");
            removePreference("top_widget_card_background_gradient_orientation");
        }

        mCardAnimation = (ListPreference) findPreference("top_card_view_change_animation");
        mCardAnimation.setOnPreferenceChangeListener(this);
        // updatePrefs needs mCardAnimation assigned just above, so it must stay after that lookup.
        updatePrefs();
    }

    /**
     * Sets the card animation summary from its current value; updateIconPrefs does the same for
     * the icon style.
     */
    private void updatePrefs() {
        updateSummary(mCardAnimation, mCardAnimation.getValue());

    }

    private void updateIconPrefs() {
        updateSummary(mIconType, mIconType.getValue());

    }

    /**
     * Reports every click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }

    /**
     * Linear search for newValue among the entry values; on a match the summary becomes the entry
     * at that index, e.g. values "0","1" and value "1" give entry 1. With no match, or a null
     * value, the summary is left as it was.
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

    /**
     * Returning true lets the preference store newValue; false, reached only for preferences not
     * handled here, rejects the change.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // A switch change rebuilds the screen so the set of colour rows matches the new value.
        if (preference == mUseCustomColors) {
            boolean value = (Boolean) newValue;
            // Set before the switch stores the value, so the card's own listeners read it.
            CyanideLauncher.mWidgetUseCustomColors = value;
            mUseCustomColors.setChecked(value);
            refreshSettings();
            return true;
        } else if (preference == mUseGradientBackground) {
            boolean value = (Boolean) newValue;
            mUseGradientBackground.setChecked(value);
            refreshSettings();
            return true;
        } else if (preference == mCardAnimation) {
            updateSummary((ListPreference) preference, (String) newValue);
            return true;
        } else if (preference == mIconType) {
            String value = (String) newValue;
            int iconType = mIconType.findIndexOfValue(value);
            mIconType.setSummary(mIconType.getEntries()[iconType]);
            mIconType.setValueIndex(iconType);
            refreshSettings();
            return true;
        } else if (preference == mStartColor) {
            // newValue is the picked colour, parsed to an Integer from its string form;
            // convertToARGB turns it into the hex summary and convertToColorInt turns that back
            // into the int stored under the key refreshSettings reads.
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(getActivity(),
                    "top_widget_card_start_background_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mCenterColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(getActivity(),
                    "top_widget_card_center_background_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mEndColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(getActivity(),
                    "top_widget_card_end_background_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mSolidBackgroundColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(getActivity(),
                    "top_widget_card_solid_background_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mGradientOrientation) {
            String newVal = (String) newValue;
            int index = mGradientOrientation.findIndexOfValue(newVal);
            mGradientOrientation.setSummary(mGradientOrientation.getEntries()[index]);
            mGradientOrientation.setValueIndex(index);
            return true;

        } else if (preference == mEventDisplayPeriod) {
            String newVal = (String) newValue;
            int index = mEventDisplayPeriod.findIndexOfValue(newVal);
            mEventDisplayPeriod.setSummary(mEventDisplayPeriod.getEntries()[index]);
            mEventDisplayPeriod.setValueIndex(index);
            return true;
        } else if (preference == mIconColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(getActivity(), "top_card_image_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mTextColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(getActivity(), "top_card_text_color", intHex);
            preference.setSummary(hex);
            return true;
        } else if (preference == mInfoTextColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(getActivity(), "top_card_info_text_color", intHex);
            preference.setSummary(hex);
            return true;
        }
        return false;

    }

    @Override
    public void onResume() {
        super.onResume();

    }


}
