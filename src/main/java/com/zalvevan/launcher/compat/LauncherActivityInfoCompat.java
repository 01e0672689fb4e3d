/*
 * Wraps a ResolveInfo for a launchable activity and derives everything from it on demand. The
 * component comes from the activity's package and class name, and the label comes through the
 * package manager of the stored context. The user is always the calling process's own user.
 */
package com.zalvevan.launcher.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.os.UserHandle;

/**
 * A launchable activity of the current user, read from a ResolveInfo.
 */
public class LauncherActivityInfoCompat {
    private final ResolveInfo mResolveInfo;
    private final Context mContext;

    private LauncherActivityInfoCompat(ResolveInfo resolveInfo, Context context) {
        mResolveInfo = resolveInfo;
        mContext = context;
    }

    public static LauncherActivityInfoCompat fromResolveInfo(ResolveInfo info, Context context) {
        return new LauncherActivityInfoCompat(info, context);
    }

    public ComponentName getComponentName() {
        ActivityInfo ai = mResolveInfo.activityInfo;
        return new ComponentName(ai.packageName, ai.name);
    }

    public ActivityInfo getActivityInfo() {
        return mResolveInfo.activityInfo;
    }

    public UserHandle getUser() {
        return Process.myUserHandle();
    }

    public CharSequence getLabel() {
        // The label is loaded anew on each call, so a changed label shows without rebuilding the
        // wrapper.
        return mResolveInfo.loadLabel(mContext.getPackageManager());
    }
}
