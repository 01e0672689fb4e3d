/*
 * Keeps one boolean in SettingsProvider, under restore_task_pending, that marks whether work on
 * restored launcher data is still owed; setPending writes it for both true and false.
 */
package com.zalvevan.launcher.provider;

import android.content.Context;

import com.zalvevan.launcher.settings.SettingsProvider;

/**
 * Work left to do on the launcher's data after the system restored it from a backup.
 */
public class RestoreDbTask {

    private static final String RESTORE_TASK_PENDING = "restore_task_pending";

    /**
     * Stores whether restored data still waits for this task. Written at once, as the backup
     * agent's process may end right after the restore.
     */
    public static void setPending(Context context, boolean isPending) {
        SettingsProvider.putBoolean(context, RESTORE_TASK_PENDING, isPending);
    }
}
