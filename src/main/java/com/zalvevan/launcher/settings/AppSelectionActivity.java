/*
 * Base for the app picker screens. onCreate queries the launcher activities and sorts them by
 * label. It keeps the first row per package in mPackages, in step with the adapter's labels, and
 * checks the rows whose package appears in the stored string. Each row tap calls saveCheckedApps,
 * which rebuilds the whole stored string from the checked positions. Subclasses only supply the
 * key and a title.
 */
package com.zalvevan.launcher.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvevan.launcher.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists the installed launchable apps, one checkable row per package sorted by label, and stores
 * the checked package names under getListKey() joined by ':', for example "com.a:com.b". Nothing
 * checked stores "". Every tap is saved at once, so there is no save button.
 */
abstract class AppSelectionActivity extends Activity {

    /**
     * Package name of each row by position: index i here is row i in the adapter and in the
     * checked positions.
     */
    private final ArrayList<String> mPackages = new ArrayList<String>();
    private ListView mList;

    /**
     * The SettingsProvider key the chosen package names are stored under.
     */
    protected abstract String getListKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_selection_list);

        PackageManager pm = getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));

        ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
        for (ResolveInfo info : infos) {
            String packageName = info.activityInfo.packageName;
            // An app with several launcher activities gets one row, labelled by whichever of its
            // activities comes first in label order.
            if (!mPackages.contains(packageName)) {
                mPackages.add(packageName);
                labels.add(info.loadLabel(pm));
            }
        }

        mList = findViewById(R.id.app_selection_list);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_list_item_multiple_choice, labels));

        // Stored names that match no installed package are ignored here and are dropped on the
        // next save.
        List<String> stored = Arrays.asList(
                SettingsProvider.getString(this, getListKey(), "").split(":"));
        for (int i = 0; i < mPackages.size(); i++) {
            mList.setItemChecked(i, stored.contains(mPackages.get(i)));
        }

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView toggles the row's check before calling this listener, so the save
                // sees the new state.
                saveCheckedApps();
            }
        });
    }

    /**
     * Packages that were stored but are no longer installed have no row, so they drop out here.
     */
    private void saveCheckedApps() {
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        ArrayList<String> chosen = new ArrayList<String>();
        for (int i = 0; i < mPackages.size(); i++) {
            // Positions never toggled read as false.
            if (checked.get(i)) {
                chosen.add(mPackages.get(i));
            }
        }
        // Names are joined in row order, which is label order, not the order they were tapped.
        SettingsProvider.putString(this, getListKey(), TextUtils.join(":", chosen));
    }
}
