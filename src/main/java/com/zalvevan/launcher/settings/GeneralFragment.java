/*
 * Builds the general settings screen from XML and keeps each list's summary showing its chosen
 * entry. The font-style option stays only when VaccineKeyHelper reports it enabled, and
 * wave-to-wake is dropped on tablets or devices without a proximity sensor. Clicking backup or
 * restore saves or loads preferences through BackupUtils, using one fixed file under external
 * storage, after a storage-permission check on Android M and later. Picking a new theme relaunches
 * CyanideActivity and finishes the current activity.
 */
package com.zalvevan.launcher.settings;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.zalvevan.launcher.CyanideActivity;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.util.BackupUtils;
import com.zalvevan.launcher.util.QuickPermCheck;
import com.zalvevan.launcher.util.VaccineKeyHelper;

import java.io.File;

public class GeneralFragment extends CyanidePreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "BackupUtils";

    private ListPreference mFontStyle;
    private ListPreference mThemes;

    private ProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment; onPreferenceClick only changes its title, and for backup also
        // its custom title view.
        mProgress = new ProgressDialog(getActivity());
        mProgress.setMessage("Please wait...");

        addPreferencesFromResource(R.xml.general_preferences);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.general_title);
            if (toolbar.getChildAt(0) != null) {
                ((TextView) toolbar.getChildAt(0)).setTypeface(Launcher.mFontStyle);
            }
        }

        // The font list is looked up before the check, so mFontStyle is non-null even when its
        // preference is removed; updatePrefs reads its value either way.
        mFontStyle = (ListPreference) findPreference("app_font_style");
        if (VaccineKeyHelper.isVaccineEnabled(getActivity())) {
            mFontStyle.setOnPreferenceChangeListener(this);
            updateFontPrefs();
        } else {
            removePreference("app_font_style");
        }
        mThemes = (ListPreference) findPreference("custom_theme");
        mThemes.setOnPreferenceChangeListener(this);

        boolean proxiExists = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_PROXIMITY);
        // Wave-to-wake relies on the proximity sensor, so the option is removed when that sensor
        // is missing or either tablet resource flag is true.
        if (!proxiExists || getResources().getBoolean(R.bool.is_tablet) || getResources().
                getBoolean(R.bool.is_large_tablet)) {
            removePreference("allow_wave_to_wake");
        }
        Preference p = findPreference("backup");
        p.setOnPreferenceClickListener(this);
        p = findPreference("restore");
        p.setOnPreferenceClickListener(this);

        updatePrefs();
   }
    @Override
    public boolean onPreferenceClick(Preference preference){
        if (preference.getKey().equals("backup")) {
            mProgress.setTitle("Backing up");
            Toolbar toolbar = new Toolbar(getActivity());
            toolbar.setTitle("Backing Up");
            if (toolbar.getChildAt(0) != null) {
                ((TextView) toolbar.getChildAt(0)).setTypeface(Launcher.mFontStyle);
            }
            mProgress.setCustomTitle(toolbar);

            // On M and later a storage prompt is raised when write access is missing, but backup
            // runs only if checkStoragePermissions finds write access already granted at this
            // point. Below M, permissions are granted at install, so backup runs directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            0);
                }
                if (checkStoragePermissions()) {
                    backup();
                }
            } else {
                backup();
            }
        } else if (preference.getKey().equals("restore"))  {
            mProgress.setTitle("Restoring backup");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                QuickPermCheck quickPermCheck = new QuickPermCheck(mActivity);
                if (quickPermCheck.needPermissionCheck()) {
                    quickPermCheck.showQuickPermShit();
                }
                if (checkStoragePermissions()) {
                    // The icon pack setting is set to an empty string just before loading the
                    // backup; when the permission check fails, neither the clear nor the restore
                    // happens.
                    SettingsProvider.putString(getActivity(),
                            "app_icon_pack", "");
                    restore();
                }
            } else {
                SettingsProvider.putString(getActivity(),
                        "app_icon_pack", "");
                restore();
            }
        }
        // Returns true for every key, so the click counts as handled even when nothing ran.
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkStoragePermissions() {
        return getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    private void updateFontPrefs() {
        updateSummary(mFontStyle, mFontStyle.getValue());   
    }

    private void updatePrefs() {
        updateSummary(mFontStyle, mFontStyle.getValue());
        updateSummary(mThemes, mThemes.getValue());
    }

    /**
     * Scans entry values for an exact match and shows the entry at the same index. For example,
     * values {"0","1"} with entries {"Light","Dark"} and value "1" give the summary "Dark". A null
     * or unmatched value leaves the summary unchanged.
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
        // Returning true lets the ListPreference store newValue; any other preference gets false
        // and its change is rejected.
        boolean value = true;
        if (preference == mFontStyle) {
            String fontStyle = (String) newValue;
            updateSummary((ListPreference) preference, fontStyle);
        } else if (preference == mThemes) {
            String theme = (String) newValue;
            updateSummary((ListPreference) preference, theme);
            // The theme takes effect by starting CyanideActivity afresh and finishing the current
            // activity.
            Intent intent = new Intent(getActivity(), CyanideActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        } else {
            value = false;
        }
        return value;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void backup() {
        // Backup and restore build the same path, so a restore reads exactly the file the last
        // backup wrote.
        final File file = new File(Environment.getExternalStorageDirectory()
                + "/Cyanide/backup/backup.prefs");

        if (BackupUtils.saveSharedPreferencesToFile(file, mContext)) {
            Toast.makeText(mContext, R.string.backup_complete_title,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "Something went wrong",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void restore() {
        final File file = new File(Environment.getExternalStorageDirectory()
                + "/Cyanide/backup/backup.prefs");

        if (BackupUtils.loadSharedPreferencesFromFile(file, mContext)) {
            Toast.makeText(mContext, R.string.restore_complete_title,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.something_went_wrong_title,
                    Toast.LENGTH_SHORT).show();
        }
        // Set after every restore attempt, whether or not loading succeeded.
        CyanideActivity.prefChanged = true;
    }
}
