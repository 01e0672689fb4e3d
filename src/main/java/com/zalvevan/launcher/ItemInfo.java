package com.zalvevan.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

/**
 * Base of the launcher's items: a title, the intent that starts it and the user it belongs to.
 */
public class ItemInfo {
    public CharSequence title;
    public Intent intent;
    public UserHandle user = Process.myUserHandle();

    public ComponentName getTargetComponent() {
        return intent == null ? null : intent.getComponent();
    }
}
