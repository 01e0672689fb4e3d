/*
 * Reacts to app uninstall broadcasts by asking the launcher's app bar to refresh through an
 * in-process local broadcast. When the static CyanideLauncher.mAppShortcutInUse flag is set, it
 * first starts ShortcutService with its enabled action, then sends the same refresh.
 */
package com.zalvevan.launcher.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.helpers.ShortcutService;

public class PackageReceiver extends BroadcastReceiver {

    /**
     * Replaced on every onReceive call with that call's context.
     */
    Context context;

    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // The null check keeps equals from throwing on action-less intents; any action other than
        // package removal does nothing.
        if (intent.getAction() != null &&
                intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && CyanideLauncher.mAppShortcutInUse) {
            Log.e("PackageReceiver", "Check shortcut bar to see if uninstalled app was a shortcut PACKAGE_REMOVED " );
            // Starting the service lets it re-check the shortcut bar for the removed package.
            Intent service = new Intent(context, ShortcutService.class);
            service.setAction(ShortcutService.SHORTCUT_ACTION_ENABLED);
            context.startService(service);
            Intent localIntent = new Intent();
            LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(context);
            localIntent.setAction("com.zalvevan.launcher.APP_BAR_UPDATE");
            localBroadcast.sendBroadcast(localIntent);
        } else if (intent.getAction() != null &&
                intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) ) {
            Intent localIntent = new Intent();
            LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(context);
            localIntent.setAction("com.zalvevan.launcher.APP_BAR_UPDATE");
            localBroadcast.sendBroadcast(localIntent);
        }
    }

}
