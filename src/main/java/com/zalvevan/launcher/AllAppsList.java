package com.zalvevan.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zalvevan.launcher.compat.LauncherActivityInfoCompat;

import java.util.ArrayList;

/**
 * Every app with a launcher activity, loaded by the launcher at start.
 */
public class AllAppsList {
    public static final ArrayList<AppInfo> data = new ArrayList<>();

    public static void reload(Context context) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(main, 0)) {
            apps.add(new AppInfo(LauncherActivityInfoCompat.fromResolveInfo(ri, context), context));
        }
        synchronized (data) {
            data.clear();
            data.addAll(apps);
        }
    }
}
