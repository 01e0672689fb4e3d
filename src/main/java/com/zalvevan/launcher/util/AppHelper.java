/*
 * Turns a stored shortcut URI into the text a settings row shows. The URI is parsed back into an
 * intent and resolved to an activity, and that activity's label is used; anything that cannot be
 * resolved is shown as the raw URI.
 */
package com.zalvevan.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.net.URISyntaxException;

/**
 * Helpers for the shortcuts stored as intent URIs (Intent.toUri(0)).
 */
public class AppHelper {

    /**
     * The label of the activity that the stored intent URI opens, e.g. "Calculator". An empty
     * URI gives "", and a URI that no activity resolves is returned as it is.
     */
    public static String getFriendlyNameForUri(Context context, PackageManager pm, String uri) {
        if (uri == null || uri.isEmpty()) {
            return "";
        }
        try {
            Intent intent = Intent.parseUri(uri, 0);
            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info != null) {
                return info.loadLabel(pm).toString();
            }
        } catch (URISyntaxException e) {
            // not an intent URI, shown as stored
        }
        // Reached both when parsing fails and when the parsed intent matches no activity.
        return uri;
    }
}
