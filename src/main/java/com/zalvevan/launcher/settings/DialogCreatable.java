package com.zalvevan.launcher.settings;

import android.app.Dialog;

/** Interface definition of a fragment which can manage dialog */
public interface DialogCreatable {
    /**
     * Builds the dialog for id. DockFragment returns null for ids it does not handle.
     */
    Dialog onCreateDialog(int id);
}
