/*
 * AppSelectionActivity does all the loading and saving here under "launcher_locked_app_list";
 * onCreate only sets the title afterwards, and the key must match whatever reads the list back.
 */
package com.zalvevan.launcher.settings;

import android.os.Bundle;

import com.zalvevan.launcher.R;

/**
 * Chooses the apps behind the app lock. SecurityFragment opens this only after the PIN or
 * fingerprint check. The list is read back by util/AppAdapter, whose split(":|:") is a regex
 * that splits on every ':'.
 */
public class LockedAppsActivity extends AppSelectionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.locked_apps_title);
    }

    @Override
    protected String getListKey() {
        return "launcher_locked_app_list";
    }
}
