/*
 * Picker screen built on AppSelectionActivity that stores its checked packages under "hidden_apps"
 * and sets its own title after the base has built the list.
 */
package com.zalvevan.launcher.settings;

import android.os.Bundle;

import com.zalvevan.launcher.R;

/**
 * Chooses the apps left out of the app drawer, in the same form as the locked app list.
 */
public class HiddenAppsActivity extends AppSelectionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.hidden_apps_title);
    }

    @Override
    protected String getListKey() {
        return "hidden_apps";
    }
}
