/*
 * Writes and reads no backup data itself. After the system finishes a restore, it only sets
 * RestoreDbTask's pending flag for this context.
 */
package com.zalvevan.launcher;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import com.zalvevan.launcher.provider.RestoreDbTask;

public class LauncherBackupAgent extends BackupAgent {

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) {
        // intentional no-op
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) {
        // Intentional no-op
    }

    @Override
    public void onRestoreFinished() {
        // The system calls this once the whole restore operation is complete, after any onRestore
        // calls.
        RestoreDbTask.setPending(this, true);
    }
}
