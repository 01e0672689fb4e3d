/*
 * Reacts to two system broadcasts. A connectivity change starts an immediate weather update when
 * weather is enabled and the network is up. Boot completion reschedules weather updates and starts
 * WaveService when wave-to-wake is on.
 */
package com.zalvevan.launcher.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalvevan.launcher.WaveService;
import com.zalvevan.launcher.settings.SettingsProvider;

public class SystemReceiver extends BroadcastReceiver {

    private static final String TAG = "WeatherService:" + SystemReceiver.class.getSimpleName();

    private static final boolean DEBUG = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (SettingsProvider.isEnabled(context)) {
                boolean noConnectivity = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                // The extra defaults to false, so a broadcast without it counts as connected.
                if (!noConnectivity) {
                    WeatherService.startUpdate(context);
                }
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) { // reschedule weather updates after reboot
            if (SettingsProvider.isEnabled(context)) {
                // The stored last update time is cleared first, so scheduling after a reboot
                // starts with no recorded update.
                SettingsProvider.clearLastUpdateTime(context);
                WeatherService.scheduleUpdate(context);
            }
            // Checked separately from the weather setting, so the wave service starts even when
            // weather is disabled.
            if(SettingsProvider.isWaveToWake(context)) {
				context.startService(new Intent(context, WaveService.class));
			}
        }
    }

}
