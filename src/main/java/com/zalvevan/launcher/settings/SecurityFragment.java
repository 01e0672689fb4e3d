/*
 * Settings screen for app locking: it loads the security preferences, lets the user set or change
 * a numeric PIN and pick a lock mode, and opens the locked-apps list only after a PIN or
 * fingerprint check passes. Preference clicks either show the PIN setup dialog or start a PIN or
 * fingerprint activity for a result, and onActivityResult reads the returned boolean extra and
 * acts on the request code. The stored value "NULL" under the app_lock_code key means no PIN is
 * set, and each entry point checks it first. Changing the lock mode rebuilds the whole screen
 * through refreshSettings.
 */
package com.zalvevan.launcher.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.zalvevan.launcher.AllAppsList;
import com.zalvevan.launcher.AppInfo;
import com.zalvevan.launcher.HelpUtils;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.util.PinEntryViewSettings;
import com.zalvevan.launcher.util.fingerprint.settings.FingerprintActivitySettings;

import java.util.ArrayList;

public class SecurityFragment extends CyanidePreferenceFragment implements Preference.OnPreferenceChangeListener {
    private static final String PASSWORD_RESET_PREF = "pin_reset_pref";
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private static final int PASSWORD_INPUT_DIALOG = 1;
    private int lockMode;
    private Preference mLockedAppsSelect;
    private ListPreference mAppLockMode;
    private Preference mPasswordInput;
    private Preference mPasswordReset;
    /**
     * Refilled on each fingerprint click from the apps snapshot, one title and one flag per app.
     */
    private CharSequence[] items = null;
    private boolean[] selectedItemsBool = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshSettings();
    }

    /**
     * Rebuilds the screen and rewires every listener; runs from onCreate and again after each
     * lock-mode change.
     */
    public void refreshSettings() {
        PreferenceScreen prefs = getPreferenceScreen();
        if (prefs != null) {
            // Clearing first keeps a repeated call from appending a second copy of every
            // preference in the XML.
            prefs.removeAll();
        }

        addPreferencesFromResource(R.xml.security_preferences);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.security_settings_title);
            // The first toolbar child is cast to TextView to apply the launcher font, so that
            // child has to be the title view.
            if(toolbar.getChildAt(0) != null)
                ((TextView)toolbar.getChildAt(0)).setTypeface(Launcher.mFontStyle);
        }

        mLockedAppsSelect = findPreference("locked_apps");

        mPasswordInput = findPreference("app_lock_code");


        mPasswordReset = findPreference(PASSWORD_RESET_PREF);
        mPasswordReset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // With no PIN stored the user sets one directly; otherwise the current PIN must be
                // entered first, and request 301 reopens the setup dialog once it is verified.
                if (SettingsProvider.getString(getActivity(), "app_lock_code", "NULL").equals("NULL")) {
                    showDialog(PASSWORD_INPUT_DIALOG);
                } else {
                    Intent password = new Intent(getActivity(), PinEntryViewSettings.class);
                    startActivityForResult(password, 301);
                }
                return true;
            }
        });

        // Snapshot of the shared app list taken at refresh time; the fingerprint listener below
        // reads this copy, not later changes to the list.
        final ArrayList<AppInfo> apps = new ArrayList<AppInfo>(AllAppsList.data);

        Preference fingerprintPref = findPreference("lock_app_fingerprint");

        // Without usable fingerprint hardware or permission the entry is greyed out, but its click
        // listener is still attached below.
        if(!HelpUtils.checkFingerprintHardwareAndPermission(getActivity(), Launcher.getFingerprintManager())){
            fingerprintPref.setEnabled(false);
        }

        fingerprintPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                int i = 0;
                boolean needAuth = false;

                // Both arrays are sized from the copy that fills them.
                selectedItemsBool = new boolean[apps.size()];
                items = new CharSequence[apps.size()];


                for (AppInfo app : apps) {
                    items[i++] = app.title;
                }

                // Every app is marked selected, so needAuth ends up true exactly when the snapshot
                // holds at least one app; with an empty list no fingerprint check starts.
                for (int j = 0; j < selectedItemsBool.length; j++) {
                    selectedItemsBool[j] = true;
                    needAuth = true;
                }

                if(needAuth) {
                    // Request 200 is the same code the locked-apps entry uses, so a passed check
                    // here also opens the locked-apps list.
                    startActivityForResult(new Intent(getActivity(),
                            FingerprintActivitySettings.class), 200);
                }
                return true;

            }
        });


        mAppLockMode = (ListPreference) findPreference("app_lock_lock_mode");
        // Looks up the index of the stored mode, falling back to the first entry value when
        // nothing is saved, and selects it in the list.
        int lockMode = mAppLockMode.findIndexOfValue(SettingsProvider.getString(mContext, "app_lock_lock_mode",
                mAppLockMode.getEntryValues()[0].toString()));
        mAppLockMode.setValueIndex(lockMode);
        mAppLockMode.setOnPreferenceChangeListener(this);

        updatePrefs();
    }


    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().setCustomAnimations(R.animator.frag_slide_left_enter,
                R.animator.frag_slide_left_exit,
                R.animator.frag_slide_right_enter,
                R.animator.frag_slide_right_exit);

        // Same rule as the reset entry: set a PIN directly if none exists, otherwise verify the
        // current one first under request 301.
        if (preference == mPasswordInput) {
            if (SettingsProvider.getString(getActivity(), "app_lock_code", "NULL").equals("NULL")) {
                showDialog(PASSWORD_INPUT_DIALOG);
            } else {
                Intent password = new Intent(getActivity(), PinEntryViewSettings.class);
                startActivityForResult(password, 301);
            }
        }

        if(preference == mLockedAppsSelect) {

            if (SettingsProvider.getString(getActivity(), "app_lock_code", "NULL").equals("NULL")) {
                showDialog(PASSWORD_INPUT_DIALOG);
            } else if (Launcher.mAppLockLockMode == 0) {
                startActivityForResult(new Intent(getActivity(),
                        FingerprintActivitySettings.class), 200);
            } else {
                Intent password = new Intent(getActivity(), PinEntryViewSettings.class);
                startActivityForResult(password, 300);
            }
        }

        // Base handling still runs for every preference, including the two handled above.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Only the lock-mode list is handled; returning true lets the list keep the new value, while
     * false for any other preference rejects the change.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = false;

        if (preference == mAppLockMode) {
            String value = (String) newValue;
            int lockMode = mAppLockMode.findIndexOfValue(value);
            // The summary is set from the chosen entry before refreshSettings rebuilds the screen
            // and reselects the mode from storage.
            mAppLockMode.setSummary(mAppLockMode.getEntries()[lockMode]);
            mAppLockMode.setValueIndex(lockMode);
            refreshSettings();
            result = true;
        }

        return result;
    }

    private void updatePrefs() {
        updateSummary(mAppLockMode, mAppLockMode.getValue());
    }

    /**
     * Shows the readable entry whose value matches; if no entry value matches, the summary is left
     * as it was.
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

    @Override
    public Dialog onCreateDialog(int dialog) {
        AlertDialog.Builder alertDialog;
        switch (dialog) {
            case PASSWORD_INPUT_DIALOG:
                alertDialog = new AlertDialog.Builder(mActivity);
                LinearLayout layout = new LinearLayout(getActivity());

                // The layout spans its parent's width and is the display height minus 100 pixels
                // tall, e.g. 1820 on a 1920-pixel-high display.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        getActivity().getWindowManager().getDefaultDisplay().getHeight() - 100);
                layout.setLayoutParams(params);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(0, 0, 0, 0);


                final EditText password = new EditText(getActivity());
                password.setHint(getActivity().getResources().getString(R.string.dialog_pin));
                password.setTextColor(getResources().getColor(R.color.white));
                password.setHintTextColor(getResources().getColor(R.color.white));
                // Digits-only masked input, so the PIN is typed on a numeric keypad and hidden on
                // screen.
                password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

                layout.addView(password);


                final EditText passwordCheck = new EditText(getActivity());
                passwordCheck.setTextColor(getResources().getColor(R.color.white));
                passwordCheck.setHintTextColor(getResources().getColor(R.color.white));
                passwordCheck.setHint(getActivity().getResources().getString(R.string.dialog_pin_confirm));

                passwordCheck.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

                layout.addView(passwordCheck);

                alertDialog.setTitle(getActivity().getResources().getString(R.string.dialog_pin_title));
                alertDialog.setView(layout);

                alertDialog.setTitle(R.string.password_input_title);
                alertDialog.setMessage(R.string.password_input_message);

                alertDialog.setPositiveButton(getActivity().getString(R.string.ok_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The PIN is saved only when both fields match; two matching empty fields
                        // store "NULL", which clears the code so the next click shows this dialog
                        // again.
                        if (password.getText() != null && passwordCheck.getText() != null) {
                            if (password.getText().toString()
                                    .equals(passwordCheck.getText().toString())) {
                                SettingsProvider.getString(getActivity(), "app_lock_code", "");
                                SettingsProvider.putString(getActivity(), "app_lock_code", password.getText().toString().isEmpty() ?
                                        "NULL" : password.getText().toString());
                            } else {
                                // On a mismatch nothing is stored; the user has to reopen the
                                // dialog to try again.
                                Toast.makeText(getActivity(), getActivity().getString(R.string.password_mismatch), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                alertDialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                return alertDialog.create();

            default:
                return null;
        }
    }


    /**
     * Request codes 300 (PIN) and 200 (fingerprint) open the locked-apps list, and 301 (PIN)
     * reopens the setup dialog so the code can be changed. Each needs RESULT_OK and a true boolean
     * extra, named resultPassword for the PIN screen and result for the fingerprint screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result;
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {

            result = data.getBooleanExtra("resultPassword", false);
            if (result) {
                Intent intent = new Intent(mActivity, LockedAppsActivity.class);
                startActivity(intent);
            }

        }
        if (requestCode == 301 && resultCode == Activity.RESULT_OK) {
            result = data.getBooleanExtra("resultPassword", false);
            if (result) {
                showDialog(PASSWORD_INPUT_DIALOG);
            }
        }

        if (requestCode == 200
                && resultCode == Activity.RESULT_OK) {

            result = data.getBooleanExtra("result", false);

            if (result) {
                Intent intent = new Intent(mActivity, LockedAppsActivity.class);
                startActivity(intent);
            }

        }

    }
}
