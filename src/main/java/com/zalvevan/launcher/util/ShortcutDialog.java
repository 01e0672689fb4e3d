/*
 * Loads every launchable app sorted by display name, builds a canonical launch URI for each, and
 * keys those URIs by component. Each stored entry is then swapped for the canonical URI of its
 * component. This gives an insertion-ordered set that both pre-ticks the list and records later
 * ticks. OK joins that set and broadcasts the update locally; cancel discards the changes.
 */
package com.zalvevan.launcher.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Picks the apps of the left page's quick-app bar: every launchable app, checked when it is in
 * the bar. OK stores the checked apps in "left_quick_bar_shortcuts" as launch-intent URIs joined by
 * "##" (apps already in the bar keep their order, new ones follow in the order they were checked)
 * and sends APP_BAR_UPDATE so the page reloads the bar.
 */
public class ShortcutDialog {

    private static final String PREF_SHORTCUTS = "left_quick_bar_shortcuts";

    private final Context mContext;

    public ShortcutDialog(Context context) {
        mContext = context;
    }

    public void show() {
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

        // uris, labels and the dialog rows share one index per app.
        final String[] uris = new String[apps.size()];
        CharSequence[] labels = new CharSequence[apps.size()];
        // Maps stored entries in any URI form onto the canonical URI built here, so that set
        // membership and the checked array agree.
        Map<ComponentName, String> uriByComponent = new HashMap<>();
        for (int i = 0; i < apps.size(); i++) {
            ActivityInfo ai = apps.get(i).activityInfo;
            ComponentName cn = new ComponentName(ai.packageName, ai.name);
            uris[i] = Intent.makeMainActivity(cn).toUri(0);
            labels[i] = apps.get(i).loadLabel(pm);
            uriByComponent.put(cn, uris[i]);
        }

        // Stored entries in stored order; ones naming no installed app are dropped on save.
        final Set<String> chosen = new LinkedHashSet<>();
        String stored = SettingsProvider.getString(mContext, PREF_SHORTCUTS, "");
        // An empty stored value splits into no entries.
        for (String s : TextUtils.split(stored, "##")) {
            try {
                // A parsed URI without a component looks up null and is dropped, like an
                // uninstalled app.
                String uri = uriByComponent.get(Intent.parseUri(s, 0).getComponent());
                if (uri != null) {
                    // The set also drops duplicate stored entries for the same component.
                    chosen.add(uri);
                }
            } catch (URISyntaxException ignored) {
            }
        }

        boolean[] checked = new boolean[uris.length];
        for (int i = 0; i < uris.length; i++) {
            checked[i] = chosen.contains(uris[i]);
        }

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.quick_apps_dialog_title)
                .setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            // Unticking an app and then ticking it again moves it to the end of
                            // the order.
                            chosen.add(uris[which]);
                        } else {
                            chosen.remove(uris[which]);
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsProvider.putString(mContext, PREF_SHORTCUTS,
                                TextUtils.join("##", chosen));
                        // Sent through LocalBroadcastManager, so only receivers registered in this
                        // process get it.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                                new Intent("com.zalvevan.launcher.APP_BAR_UPDATE"));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
