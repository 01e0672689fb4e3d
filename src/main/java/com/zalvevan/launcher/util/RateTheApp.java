/*
 * Keeps a launch counter and a first-launch time in a private preferences file. Once both
 * thresholds are met, it shows a three-button rating dialog whose buttons update the same file.
 * app_launched counts one launch per call and saves the counter before checking. showRateDialog
 * passes the same SharedPreferences instance to its button handlers.
 */
package com.zalvevan.launcher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zalvevan.launcher.R;

/**
 * Asks once for a store rating, after the settings have been opened LAUNCHES_UNTIL_PROMPT times
 * over at least DAYS_UNTIL_PROMPT days. "Later" starts the count again, "No thanks" and "Rate"
 * end the prompts for good. The counters live in their own preferences file, so they are not part
 * of the launcher settings or their backup.
 */
public class RateTheApp {
    private static final String PREFS_NAME = "rate_the_app";
    private static final String KEY_DONT_SHOW = "dont_show_again";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_first_launch";
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    private final Activity mActivity;

    public RateTheApp(Activity activity) {
        mActivity = activity;
    }

    /**
     * Counts this launch and shows the prompt when both thresholds are reached.
     */
    public void app_launched(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Once Rate or No thanks has set this, nothing more is counted or shown.
        if (prefs.getBoolean(KEY_DONT_SHOW, false)) {
            return;
        }
        // Counted before the check, so the seventh call is the first that can show the dialog.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        // 0 marks an unset start time; the first call records the current time.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount)
                .putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis()
                >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            // Dismissing the dialog without pressing a button keeps both counters, so the dialog
            // shows again on the next call.
            showRateDialog(prefs);
        }
    }

    private void showRateDialog(final SharedPreferences prefs) {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        // The preference is saved before the store page opens, so the prompt stays
                        // off even if starting that activity fails.
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + mActivity.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rate_app_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing both keys means the next call starts again from count 1 with a
                        // new start time.
                        prefs.edit().remove(KEY_LAUNCH_COUNT).remove(KEY_FIRST_LAUNCH).apply();
                    }
                })
                .setNegativeButton(R.string.rate_app_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                    }
                })
                .show();
    }
}
