/*
 * Builds the folder settings screen and saves each change through SettingsProvider.
 * refreshSettings inflates folder_preferences and sets color summaries, switch and list states
 * from stored values. It also removes rows that only apply in some modes: the name color when
 * folder names are hidden, and the stroke color and width unless the first preview type is chosen.
 * onPreferenceChange stores colors and the hide switch directly, and for the hide switch and the
 * three lists it rebuilds the screen through refreshSettings. List summaries come from
 * updateSummary, which shows the matching entry label or, for the value "custom", a friendly name
 * for a stored URI.
 */
package com.zalvevan.launcher.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.util.AppHelper;
import com.zalvevan.launcher.util.ShortcutPickHelper;
import com.zalvevan.launcher.util.ThemeHelper;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class FolderFragment extends CyanidePreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    /**
     * Index of the preview type entry that keeps the stroke rows; it is compared with the index of
     * the stored folder_stack_type value, not with the value itself.
     */
    private static final int FOLDER_PREVIEW_PIXEL = 0;
    private static final int FOLDER_PREVIEW_STACK = 1;
    private ColorPickerPreference mFolderBgColor;
    private ColorPickerPreference mFolderTextColor;
    private ColorPickerPreference mFolderPreviewColor;
    private ColorPickerPreference mFolderStrokeColor;
    private ListPreference mSwipeUpAction;
    private ListPreference mCurrentFolderAction;
    private ListPreference mFolderPreviewType;
    private ListPreference mFolderBgType;
    private ListPreference mFolderItemSortMode;
    private SwitchPreference mHideFolderText;
    private ShortcutPickHelper mPicker;
    private String mFolderAction;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is created before the first build and kept so that onActivityResult can hand
        // results to it.
        mPicker = new ShortcutPickHelper(this);
        refreshSettings();
    }

    /**
     * Uses the same rebuild pattern as the drawer screen: clearing and reinflating the XML brings
     * back any rows removed last time before the mode checks run again. The rows read below are
     * assumed to exist in the XML, since no lookup is null checked.
     */
    public void refreshSettings() {
        PreferenceScreen prefs = getPreferenceScreen();
        if (prefs != null) {
            prefs.removeAll();
        }

        addPreferencesFromResource(R.xml.folder_preferences);
        
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.folders_title);
            if (toolbar.getChildAt(0) != null) {
                TextView toolbarTitle = (TextView) toolbar.getChildAt(0);
                toolbarTitle.setTypeface(Launcher.mFontStyle);
            }
        }

        boolean hideFolderText = SettingsProvider.getBoolean(mContext,
                "hide_folder_name", false);

        mFolderBgColor = (ColorPickerPreference)
                findPreference("folder_background_color");
        int intColor = SettingsProvider.getInt(mContext,
                "folder_background_color", 0xff000000);
        // Eight hex digits, alpha first; for example, the default 0xff000000 shows as "#ff000000".
        String hexColor = String.format("#%08x", (0xffffffff & intColor));
        mFolderBgColor.setSummary(hexColor);
        mFolderBgColor.setOnPreferenceChangeListener(this);

        mHideFolderText = (SwitchPreference) findPreference(
                "hide_folder_name");
        mHideFolderText.setChecked(hideFolderText);
        mHideFolderText.setOnPreferenceChangeListener(this);
        
        if (!hideFolderText) {

            mFolderTextColor = (ColorPickerPreference)
                    findPreference("folder_icon_text_color");
            intColor = SettingsProvider.getInt(mContext,
                    "folder_icon_text_color", 0xffffffff);
            hexColor = String.format("#%08x", (0xffffffff & intColor));
            mFolderTextColor.setSummary(hexColor);
            mFolderTextColor.setOnPreferenceChangeListener(this);
        } else {
            removePreference("folder_icon_text_color");
        }

        mFolderPreviewColor = (ColorPickerPreference)
                findPreference("folder_preview_color");
        intColor = SettingsProvider.getInt(mContext,
                "folder_preview_color", 0xffffffff);
        // Formatted without the mask, but %x already prints an int as unsigned, so the white
        // default still shows as "#ffffffff".
        hexColor = String.format("#%08x", (intColor));
        mFolderPreviewColor.setSummary(hexColor);
        mFolderPreviewColor.setOnPreferenceChangeListener(this);
        
        mFolderStrokeColor = (ColorPickerPreference)
                findPreference("folder_stroke_color");
        intColor = SettingsProvider.getInt(mContext,
                "folder_stroke_color", ThemeHelper.CYANIDE_BLUE);
        hexColor = String.format("#%08x", (intColor));
        mFolderStrokeColor.setSummary(hexColor);
        mFolderStrokeColor.setOnPreferenceChangeListener(this);
        
        // folder preview
        mFolderPreviewType = (ListPreference) findPreference(
                "folder_stack_type");
        // The stored value defaults to the first entry value, so with nothing saved the index is
        // 0. findIndexOfValue maps the string to its position in the entry values, and
        // setValueIndex selects that position.
        int previewType = mFolderPreviewType.findIndexOfValue(
                SettingsProvider.getString(mContext, "folder_stack_type",
                        mFolderPreviewType.getEntryValues()[0].toString()));
        mFolderPreviewType.setValueIndex(previewType);
        mFolderPreviewType.setOnPreferenceChangeListener(this);
        
        // folder sort items
        mFolderItemSortMode = (ListPreference) findPreference(
                "folder_sort_mode");
        int sortMode = mFolderItemSortMode.findIndexOfValue(
                SettingsProvider.getString(mContext, "folder_sort_mode",
                        mFolderItemSortMode.getEntryValues()[0].toString()));
        mFolderItemSortMode.setValueIndex(sortMode);
        mFolderItemSortMode.setOnPreferenceChangeListener(this);

        // folder background
        mFolderBgType = (ListPreference) findPreference(
                "folder_bg_options");
        int bgType = mFolderBgType.findIndexOfValue(
                SettingsProvider.getString(mContext, "folder_bg_options",
                        mFolderBgType.getEntryValues()[0].toString()));
        mFolderBgType.setValueIndex(bgType);
        mFolderBgType.setOnPreferenceChangeListener(this);
        
        // previewType is an index, so the stroke rows stay only while the first entry is selected;
        // for example, index 1 removes both stroke color and stroke width. When they stay, the
        // stroke color row is wired again with the same stored value.
        if (previewType == FOLDER_PREVIEW_PIXEL) {
            mFolderStrokeColor = (ColorPickerPreference)
                    findPreference("folder_stroke_color");
            intColor = SettingsProvider.getInt(mContext,
                    "folder_stroke_color", ThemeHelper.CYANIDE_BLUE);
            hexColor = String.format("#%08x", (intColor));
            mFolderStrokeColor.setSummary(hexColor);
            mFolderStrokeColor.setOnPreferenceChangeListener(this);
        } else {
            removePreference("folder_stroke_color");
            removePreference("folder_stroke_width");
        }

        // Fills the three list summaries after their values have been set above.
        updatePrefs();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = false;
        if (preference == mHideFolderText) {
            boolean value = (Boolean) newValue;
            SettingsProvider.putBoolean(mContext,
                    "hide_folder_name", value);
            // Rebuilds so the name color row matches the new switch state.
            refreshSettings();
            result = true;
        } else if (preference == mFolderBgColor) {
            // The picker's int is turned into its ARGB hex string and parsed back to an int for
            // storage; the same string becomes the summary.
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "folder_background_color", intHex);
            preference.setSummary(hex);
            result = true;
        } else if (preference == mFolderTextColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "folder_icon_text_color", intHex);
            preference.setSummary(hex);
            result = true;
        } else if (preference == mFolderPreviewColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "folder_preview_color", intHex);
            preference.setSummary(hex);
            result = true;
        } else if (preference == mFolderStrokeColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mContext,
                    "folder_stroke_color", intHex);
            preference.setSummary(hex);
            result = true;
        } else if (preference == mFolderPreviewType) {
            String value = (String) newValue;
            // The index is looked up in this row's own entry values and used for both the summary
            // label and the selection.
            int previewType = mFolderPreviewType.findIndexOfValue(value);
            mFolderPreviewType.setSummary(mFolderPreviewType.getEntries()[previewType]);
            mFolderPreviewType.setValueIndex(previewType);
            refreshSettings();
            result = true;
        } else if (preference == mFolderItemSortMode) {
            String value = (String) newValue;
            int sortMode = mFolderItemSortMode.findIndexOfValue(value);
            mFolderItemSortMode.setSummary(mFolderItemSortMode.getEntries()[sortMode]);
            mFolderItemSortMode.setValueIndex(sortMode);
            refreshSettings();
            result = true;
        } else  if (preference == mFolderBgType) {
            String value = (String) newValue;
            int bgType = mFolderBgType.findIndexOfValue(value);
            mFolderBgType.setSummary(mFolderBgType.getEntries()[bgType]);
            mFolderBgType.setValueIndex(bgType);
            refreshSettings();
            result = true;
        }

        return result;
    }
    
    private void updatePrefs() {
        updateSummary(mFolderPreviewType, mFolderPreviewType.getValue());
        updateSummary(mFolderBgType, mFolderBgType.getValue());
        updateSummary(mFolderItemSortMode, mFolderItemSortMode.getValue());
    }

    /**
     * For "custom", the summary is a friendly name for the URI string stored under the row's key
     * plus "_custom" (for example, folder_bg_options_custom), with an empty string when nothing is
     * stored. Otherwise it is the label at the index of the matching entry value, left unchanged
     * when no entry matches.
     */
    private void updateSummary(ListPreference pref, String value) {
        if (!value.equals("custom")) {
            CharSequence[] array = pref.getEntryValues();
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals(value)) {
                    pref.setSummary(pref.getEntries()[i]);
                    break;
                }
            }
        } else {
            pref.setSummary(AppHelper.getFriendlyNameForUri(getActivity(), getActivity().getPackageManager(),
                    SettingsProvider.getString(getActivity(), pref.getKey() + "_custom", "")));
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 0, and cancelled results, stop here; every other result is
        // passed to the picker.
        if (requestCode == 0 || resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        mPicker.onActivityResult(requestCode, resultCode, data);
    }
}
