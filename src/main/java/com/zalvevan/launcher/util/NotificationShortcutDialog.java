/*
 * Builds a multi-choice dialog over every launchable app, sorted by display name, and pre-ticks
 * the apps whose component appears in the stored preference. The checked array is shared between
 * the tick listener and the OK handler. On OK, every ticked app is turned back into a
 * main-activity URI, the joined list is saved and ShortcutService is started. Cancel closes the
 * dialog and leaves the stored value unchanged.
 */
package com.zalvevan.launcher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.zalvevan.launcher.R;
import com.zalvevan.launcher.helpers.ShortcutService;
import com.zalvevan.launcher.settings.SettingsProvider;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user tick the apps of the shortcut notification. The choice is stored in
 * "custom_app_notification_shortcuts" as launch intent URIs joined with "##", the form
 * ShortcutNotif reads, and the notification is posted again.
 */
public class NotificationShortcutDialog {

    private final Activity mActivity;

    public NotificationShortcutDialog(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        PackageManager pm = mActivity.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Final so that the OK listener can map tick positions back to this same list after
        // sorting.
        final List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

        // Matched by ComponentName, so a stored URI counts as ticked whatever extras or flags it
        // carries, as long as it names the same package and activity.
        List<ComponentName> stored = getStoredComponents();
        CharSequence[] labels = new CharSequence[apps.size()];
        // Index i here, in labels and in apps always refers to the same app, and the dialog
        // reports ticks by that index.
        final boolean[] checked = new boolean[apps.size()];
        for (int i = 0; i < apps.size(); i++) {
            labels[i] = apps.get(i).loadLabel(pm);
            checked[i] = stored.contains(getComponent(apps.get(i)));
        }

        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.notification_app_dialog_title)
                .setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Keeps the array in step with the user's ticks so the OK handler sees the
                        // final state.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> uris = new ArrayList<>();
                        for (int i = 0; i < apps.size(); i++) {
                            if (checked[i]) {
                                // Rebuilt with makeMainActivity, so every entry has the same
                                // launch-intent form whatever the stored URI looked like. The
                                // saved order is the alphabetical list order, not the previous
                                // stored order.
                                uris.add(Intent.makeMainActivity(getComponent(apps.get(i))).toUri(0));
                            }
                        }
                        // An empty selection stores an empty string, which getStoredComponents
                        // reads as no entries.
                        SettingsProvider.putString(mActivity, "custom_app_notification_shortcuts",
                                TextUtils.join("##", uris));
                        // The same action the settings screen sends re-posts the notification.
                        Intent service = new Intent(mActivity, ShortcutService.class)
                                .setAction(ShortcutService.SHORTCUT_ACTION_ENABLED);
                        mActivity.startService(service);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static ComponentName getComponent(ResolveInfo info) {
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * Components of the stored URIs; entries that fail to parse or name no component are left out.
     */
    private List<ComponentName> getStoredComponents() {
        List<ComponentName> components = new ArrayList<>();
        String shortcutStrings = SettingsProvider.getString(mActivity, "custom_app_notification_shortcuts", null);
        // Both a missing value (the null default) and an empty one give an empty list.
        if (shortcutStrings == null || shortcutStrings.length() == 0) {
            return components;
        }
        for (String value : TextUtils.split(shortcutStrings, "##")) {
            try {
                ComponentName component = Intent.parseUri(value, 0).getComponent();
                if (component != null) {
                    components.add(component);
                }
            } catch (URISyntaxException ignored) {
                // skipped, as ShortcutNotif does
            }
        }
        return components;
    }
}
