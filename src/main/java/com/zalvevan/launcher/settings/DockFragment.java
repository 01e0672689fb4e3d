/*
 * Builds the dock settings screen and rebuilds it whenever a choice changes which rows apply.
 * refreshSettings reinflates the XML and reads the show-dock flag; with the dock shown, the stored
 * background style index (0 solid, 1 image, 2 gradient, 3 transparent) decides which rows of the
 * background category survive, and with it hidden the dock rows are removed. onPreferenceChange
 * stores colors through SettingsProvider, shows them as hex, and rebuilds after a show-dock or
 * style change. The custom background row opens a document picker; onActivityResult keeps access
 * to the image, applies it to the running hotseat and stores its URI.
 */
package com.zalvevan.launcher.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
import com.zalvevan.launcher.preference.NumberPickerPreference;
import com.zalvevan.launcher.util.ThemeHelper;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

/**
 * Rows are matched by identity against fields reassigned on each rebuild, so a field set in one
 * branch stays from an earlier build if a later build skips that branch.
 */
public class DockFragment extends CyanidePreferenceFragment implements Preference.OnPreferenceChangeListener {

    private ColorPickerPreference mPullUpIconColor;
    private ColorPickerPreference mHotseatBackgroundColor;
    private ColorPickerPreference mStartColor;
    private ColorPickerPreference mCenterColor;
    private ColorPickerPreference mEndColor;
    private ListPreference mHotseatBackgroundMode;
    private ListPreference mGradientOrientation;
    private Preference mHotseatCustomBackground;
    private Preference mHotseatCustomBackgroundReset;
    private SwitchPreference mShowDock;

    /**
     * Copy of the stored show-dock flag taken by the latest refreshSettings; onPreferenceChange
     * reads it straight after a rebuild to learn the new value.
     */
    private boolean showDock;

    private static final String CAT_DOCK_BACKGROUND = "hotseat_background_category";
    public static final String HOTSEAT_CUSTOM_BACKGROUND_RESET =
            "hotseat_custom_background_reset";

    /**
     * Request code that onActivityResult matches to recognise the image picker's answer.
     */
    public static final int IMAGE_PICK = 0;
    /**
     * Dialog id passed to showDialog and resolved in onCreateDialog.
     */
    private static final int NO_DOCK_WARNING = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshSettings();
    }

    /**
     * Removing every row first keeps repeated calls from stacking the XML; each field is then
     * taken from the fresh rows.
     */
    public void refreshSettings() {
        PreferenceScreen prefSet = getPreferenceScreen();
        if (prefSet != null) {
            prefSet.removeAll();
        }
        addPreferencesFromResource(R.xml.dock_preferences);
        Toolbar parent = getActivity().findViewById(R.id.toolbar);
        if (parent != null) {
            if (parent.getChildAt(0) != null) {
                TextView tv = (TextView)parent.getChildAt(0);
                tv.setTypeface(Launcher.mFontStyle);
            }
            parent.setTitle(R.string.dock_title);
        }

        PreferenceCategory catBackground = (PreferenceCategory)
                findPreference(CAT_DOCK_BACKGROUND);

        String hColor = String.format("#%08x", (0xffffffff));

        NumberPickerPreference dockIcons = (NumberPickerPreference) findPreference("dock_icon_count");

        // Default true, so a missing value shows the dock.
        showDock = SettingsProvider.getBoolean(mContext, "home_show_dock", true);

        mShowDock = (SwitchPreference) findPreference("home_show_dock");
        mShowDock.setChecked(showDock);
        mShowDock.setOnPreferenceChangeListener(this);

        if (showDock) {
            // The icon-count picker's default becomes the stored count, or 5 when none is stored.
            dockIcons.setDefaultValue(SettingsProvider.getInt(mActivity, "dock_icon_count", 5));

            mHotseatBackgroundMode = (ListPreference) findPreference("hotseat_background_style");
            // The stored style string is mapped to its position among the entry values, falling
            // back to the first entry; with nothing stored, bgMode is 0 and the solid color layout
            // is built.
            int bgMode = mHotseatBackgroundMode.findIndexOfValue(SettingsProvider.getString(mContext,
                    "hotseat_background_style",
                    mHotseatBackgroundMode.getEntryValues()[0].toString()));
            mHotseatBackgroundMode.setValueIndex(bgMode);
            mHotseatBackgroundMode.setOnPreferenceChangeListener(this);
            mHotseatCustomBackground = findPreference("hotseat_custom_background");
            mHotseatCustomBackgroundReset = findPreference(HOTSEAT_CUSTOM_BACKGROUND_RESET);

            // Each branch keeps only the rows its style uses and removes the rest from the
            // category, so the screen lists just the controls that matter.
            if (bgMode == 0) { // Solid Color
                mHotseatBackgroundColor = (ColorPickerPreference) findPreference("hotseat_background_color");
                // Default 0x4a000000 formats as "#4a000000"; the mask with 0xffffffff leaves the
                // int unchanged, and %08x prints negative ints in two's complement, so 0xff000000
                // gives "#ff000000".
                int iColor = SettingsProvider.getInt(mContext, "hotseat_background_color", 0x4a000000);
                hColor = String.format("#%08x", (iColor & 0xffffffff));
                mHotseatBackgroundColor.setSummary(hColor);
                mHotseatBackgroundColor.setOnPreferenceChangeListener(this);
                // Now remove those preferences not being used
                catBackground.removePreference(findPreference("hotseat_custom_background"));
                catBackground.removePreference(findPreference(HOTSEAT_CUSTOM_BACKGROUND_RESET));
                catBackground.removePreference(findPreference("hotseat_start_background_color"));
                catBackground.removePreference(findPreference("hotseat_center_background_color"));
                catBackground.removePreference(findPreference("hotseat_end_background_color"));
                catBackground.removePreference(findPreference("hotseat_background_gradient_orientation"));
            } else if (bgMode == 1) { // Custom Image
                // Remove what is not being used
                catBackground.removePreference(findPreference("hotseat_background_color"));
                catBackground.removePreference(findPreference("hotseat_start_background_color"));
                catBackground.removePreference(findPreference("hotseat_center_background_color"));
                catBackground.removePreference(findPreference("hotseat_end_background_color"));
                catBackground.removePreference(findPreference("hotseat_background_gradient_orientation"));
                mHotseatCustomBackground = findPreference("hotseat_custom_background");
                mHotseatCustomBackgroundReset = findPreference(HOTSEAT_CUSTOM_BACKGROUND_RESET);
            } else if (bgMode == 2) { // Gradient
                // Gradient keeps three color rows and an orientation; each color row gets its
                // preview swatch and hex summary from the stored value, defaulting to transparent
                // black at the ends and opaque black in the center.
                mStartColor = (ColorPickerPreference) findPreference("hotseat_start_background_color");
                int iColor = SettingsProvider.getInt(getActivity(), "hotseat_start_background_color", 0x00000000);
                mStartColor.setNewPreviewColor(iColor);
                hColor = String.format("#%08x", (iColor & 0xffffffff));
                mStartColor.setSummary(hColor);
                mStartColor.setOnPreferenceChangeListener(this);
                mCenterColor = (ColorPickerPreference) findPreference("hotseat_center_background_color");
                iColor = SettingsProvider.getInt(getActivity(), "hotseat_center_background_color", 0xff000000);
                mCenterColor.setNewPreviewColor(iColor);
                hColor = String.format("#%08x", (iColor & 0xffffffff));
                mCenterColor.setSummary(hColor);
                mCenterColor.setOnPreferenceChangeListener(this);
                mEndColor = (ColorPickerPreference) findPreference("hotseat_end_background_color");
                iColor = SettingsProvider.getInt(getActivity(), "hotseat_end_background_color", 0x00000000);
                mEndColor.setNewPreviewColor(iColor);
                hColor = String.format("#%08x", (iColor & 0xffffffff));
                mEndColor.setSummary(hColor);
                mEndColor.setOnPreferenceChangeListener(this);
                mGradientOrientation = (ListPreference) findPreference("hotseat_background_gradient_orientation");
                mGradientOrientation.setOnPreferenceChangeListener(this);
                // Orientation resolves like the style: stored value to index, falling back to the
                // first entry, and the entry text at that index becomes the summary.
                int idx = mGradientOrientation.findIndexOfValue(SettingsProvider.getString(mContext,
                        "hotseat_background_gradient_orientation",
                        mGradientOrientation.getEntryValues()[0].toString()));
                mGradientOrientation.setValueIndex(idx);
                mGradientOrientation.setSummary(mGradientOrientation.getEntries()[idx]);
                catBackground.removePreference(findPreference("hotseat_custom_background"));
                catBackground.removePreference(findPreference(HOTSEAT_CUSTOM_BACKGROUND_RESET));
                catBackground.removePreference(findPreference("hotseat_background_color"));
            } else if (bgMode == 3) { // transparent
                // Transparent needs no settings, so every style-specific row is removed.
                catBackground.removePreference(findPreference("hotseat_custom_background"));
                catBackground.removePreference(findPreference(HOTSEAT_CUSTOM_BACKGROUND_RESET));
                catBackground.removePreference(findPreference("hotseat_background_color"));
                catBackground.removePreference(findPreference("hotseat_start_background_color"));
                catBackground.removePreference(findPreference("hotseat_center_background_color"));
                catBackground.removePreference(findPreference("hotseat_end_background_color"));
                catBackground.removePreference(findPreference("hotseat_background_gradient_orientation"));
            }

            // The pull-up caret color defaults to ThemeHelper.CYANIDE_BLUE and is shown in hex
            // like the others.
            mPullUpIconColor = (ColorPickerPreference) findPreference("pull_up_caret_icon_color");
            int iColor = SettingsProvider.getInt(mContext, "pull_up_caret_icon_color", ThemeHelper.CYANIDE_BLUE);
            hColor = String.format("#%08x", (iColor & 0xffffffff));
            mPullUpIconColor.setSummary(hColor);
            mPullUpIconColor.setOnPreferenceChangeListener(this);

            // Only called when the dock is shown, since mHotseatBackgroundMode is looked up only
            // in that branch.
            updatePrefs();
        } else { // user choose not to show dock
            // With the dock hidden, its icon count, caret color and the whole background category
            // leave the screen; removing the category also removes the rows inside it.
            removePreference("pull_up_caret_icon_color");
            removePreference("dock_icon_count");
            removePreference(CAT_DOCK_BACKGROUND);
            removePreference("hotseat_background_color");
            removePreference("hotseat_custom_background");
            removePreference(HOTSEAT_CUSTOM_BACKGROUND_RESET);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Returns true only for the two background rows; the reset row stores an empty string
        // under the image row's key and sets CyanideActivity.prefChanged.
        boolean handled = true;
        if (preference == mHotseatCustomBackground) {
            setCustomBackground();
        } else if (preference == mHotseatCustomBackgroundReset) {
            SettingsProvider.putString(getActivity(),
                    mHotseatCustomBackground.getKey(), "");
            CyanideActivity.prefChanged = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Each branch stores the value itself where needed and returns true so the row accepts it;
        // rows not matched below get false.
        boolean handled = true;

        if (preference == mShowDock) {
            boolean value = (Boolean) newValue;
            SettingsProvider.putBoolean(mContext, "home_show_dock", value);
            // The rebuild reloads showDock from the value just written, so !showDock here means
            // the dock was switched off: turning the switch off writes false, refreshSettings
            // reads false, and the warning dialog opens.
            refreshSettings();
            if (!showDock) {
                showDialog(NO_DOCK_WARNING);
            }
        } else if (preference == mHotseatBackgroundColor) {
            // newValue carries the picked color; it becomes an ARGB hex string for the summary and
            // an int again for SettingsProvider.
            String hexValue = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hexValue);
            SettingsProvider.putInt(mContext, "hotseat_background_color", intHex);
            preference.setSummary(hexValue);
        } else if (preference == mPullUpIconColor) {
            String hexValue = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hexValue);
            SettingsProvider.putInt(mContext, "pull_up_caret_icon_color", intHex);
            preference.setSummary(hexValue);
        } else if (preference == mHotseatBackgroundMode) {
            String value = (String) newValue;
            // The chosen style's index sets the summary, and setValueIndex stores the value before
            // refreshSettings rebuilds the category around it.
            int bgMode = mHotseatBackgroundMode.findIndexOfValue(value);
            mHotseatBackgroundMode.setSummary(mHotseatBackgroundMode.getEntries()[bgMode]);
            mHotseatBackgroundMode.setValueIndex(bgMode);
            refreshSettings();
        } else if (preference == mStartColor) {
            String hexValue = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hexValue);
            SettingsProvider.putInt(getActivity(), "hotseat_start_background_color", intHex);
            preference.setSummary(hexValue);
        } else if (preference == mCenterColor) {
            String hexValue = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hexValue);
            SettingsProvider.putInt(getActivity(), "hotseat_center_background_color", intHex);
            preference.setSummary(hexValue);
        } else if (preference == mEndColor) {
            String hexValue = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hexValue);
            SettingsProvider.putInt(getActivity(), "hotseat_end_background_color", intHex);
            preference.setSummary(hexValue);
        } else if (preference == mGradientOrientation) {
            String value = (String) newValue;
            // Orientation does not change which rows are shown, so only its summary and value are
            // updated, without a rebuild.
            int idx = mGradientOrientation.findIndexOfValue(value);
            mGradientOrientation.setSummary(mGradientOrientation.getEntries()[idx]);
            mGradientOrientation.setValueIndex(idx);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Only the style list is refreshed here; the orientation summary is set in the gradient branch
     * of refreshSettings.
     */
    private void updatePrefs() {
        updateSummary(mHotseatBackgroundMode, mHotseatBackgroundMode.getValue());
    }

    /**
     * Linear search over entry values; the entry at the first matching position becomes the
     * summary, and no match leaves it unchanged.
     */
    private void updateSummary(ListPreference pref, String value) {
        CharSequence[] entryVals = pref.getEntryValues();
        for (int i = 0; i < entryVals.length; i++) {
            if (entryVals[i].equals(value)) {
                pref.setSummary(pref.getEntries()[i]);
                break;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case NO_DOCK_WARNING:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                alertDialog.setTitle(R.string.dialog_warning_title);
                alertDialog.setMessage(R.string.show_dock_warning_message);
                alertDialog.setPositiveButton(R.string.ok_title, null);
                dialog = alertDialog.create();
                break;
        }
        return dialog;
    }

    /**
     * Asks for an openable image. The result comes back to onActivityResult under IMAGE_PICK.
     * Only a document pick grants a read that can be kept past a restart.
     */
    private void setCustomBackground() {
        // CATEGORY_OPENABLE limits choices to documents that can be opened as a stream, and
        // setType narrows them to images.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_PICK);
        // Replaces the activity's default transition while the picker opens.
        getActivity().overridePendingTransition(R.anim.turn_in, R.anim.turn_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing changes unless the pick returns RESULT_OK with data; a cancelled pick keeps the
        // current background.
        if (requestCode == IMAGE_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Only the read and write grant bits of the returned flags are kept, the only
                    // modes takePersistableUriPermission accepts; a result granting read alone
                    // yields just FLAG_GRANT_READ_URI_PERMISSION.
                    int takeFlags = data.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Uri selectedImage = data.getData();
                    // Kept, so the dock can still load the stored image after a restart.
                    getActivity().getContentResolver().takePersistableUriPermission(selectedImage, takeFlags);

                    // The running hotseat shows the image at once and its background is switched
                    // to transparent; the URI is then stored as text under
                    // hotseat_custom_background.
                    Launcher.getLauncher(Launcher.getLauncherActivity()).getHotseat()
                            .mHotseatCustomImage.setImageURI(selectedImage);

                    Launcher.getLauncher(Launcher.getLauncherActivity()).getHotseat()
                            .setBackgroundTransparent(true);

                    SettingsProvider.putString(getActivity(),
                            "hotseat_custom_background",
                            selectedImage.toString());
                }
            }
        }
    }
}
