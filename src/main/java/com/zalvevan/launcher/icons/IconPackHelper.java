/*
 * Resolves app icons from the installed icon pack named in the launcher settings. getIcon asks
 * getIconPack for the pack, which caches one IconPack in static fields and rebuilds it through
 * loadIconPack when the chosen package changes. loadIconPack passes the pack's appfilter.xml
 * through readAppFilter, building a map keyed by component string and a list of calendar keys.
 * getIcon then matches the component among the user's launcher activities and lets the pack
 * produce the drawable.
 */
package com.zalvevan.launcher.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Xml;

import com.zalvevan.launcher.settings.SettingsConstants;
import com.zalvevan.launcher.settings.SettingsProvider;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads the icon pack chosen under "app_icon_pack" from the appfilter.xml that the pack ships in
 * its res/xml or its assets.
 */
public class IconPackHelper {
    private static final String TAG = "IconPackHelper";

    private static final String APPFILTER = "appfilter";
    private static final String COMPONENT_PREFIX = "ComponentInfo{";

    private static String sIconPackName;
    private static IconPack sIconPack;

    /**
     * What appfilter.xml names for one component: the drawable of an item entry, and for a
     * calendar entry the prefix of the drawables named by day of the month.
     */
    public static class IconInfo {
        public String drawable;
        public String prefix;
    }

    /**
     * The chosen pack, loaded once per chosen package; null when none is chosen or the pack
     * cannot be read.
     */
    public static synchronized IconPack getIconPack(Context context) {
        String packageName = SettingsProvider.getString(context, SettingsConstants.APP_ICON_PACK, "");
        // A null pack never counts as cached. So with no pack chosen this branch runs each time,
        // and a pack that failed to load is retried on every call.
        if (sIconPack == null || !packageName.equals(sIconPackName)) {
            sIconPackName = packageName;
            sIconPack = packageName.isEmpty() ? null : loadIconPack(context, packageName);
        }
        return sIconPack;
    }

    /**
     * The chosen pack's icon for a launcher activity, or null when there is none and the app's
     * own icon applies.
     */
    public static Drawable getIcon(Context context, ComponentName component, UserHandle user) {
        IconPack iconPack = getIconPack(context);
        if (iconPack == null) return null;
        // The component must be among the launcher activities of its package for this user,
        // because the pack takes a LauncherActivityInfo. A component not listed there gives null.
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        for (LauncherActivityInfo info
                : launcherApps.getActivityList(component.getPackageName(), user)) {
            if (info.getComponentName().equals(component)) return iconPack.getIcon(info);
        }
        return null;
    }

    private static IconPack loadIconPack(Context context, String packageName) {
        Map<String, IconInfo> icons = new ArrayMap<>();
        List<String> calendars = new ArrayList<>();
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            // getIdentifier gives 0 when the pack has no xml/appfilter resource, and the assets
            // file is tried instead. A missing assets file throws IOException and ends in the
            // catch below.
            int id = res.getIdentifier(APPFILTER, "xml", packageName);
            if (id != 0) {
                XmlResourceParser parser = res.getXml(id);
                try {
                    readAppFilter(parser, icons, calendars);
                } finally {
                    // The resource parser is closed whether or not parsing succeeds. The assets
                    // stream is closed by try-with-resources.
                    parser.close();
                }
            } else {
                try (InputStream in = res.getAssets().open(APPFILTER + ".xml")) {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, null);
                    readAppFilter(parser, icons, calendars);
                }
            }
        } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            Log.w(TAG, "Cannot load icon pack " + packageName, e);
            // Any failure, such as the package not being installed, bad XML or an unreadable file,
            // gives no pack rather than a partial one.
            return null;
        }
        // The application context is kept rather than the caller's, so the cached pack does not
        // hold on to an activity.
        return new IconPack(context.getApplicationContext(), icons, packageName, calendars);
    }

    /**
     * Reads the item entries (component, drawable) and calendar entries (component, prefix),
     * keyed by {@link ComponentName#toString()} as IconPack looks them up.
     */
    private static void readAppFilter(XmlPullParser parser, Map<String, IconInfo> icons,
            List<String> calendars) throws XmlPullParserException, IOException {
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT;
                type = parser.next()) {
            if (type != XmlPullParser.START_TAG) continue;
            // Other tags, such as the root element, are skipped. So are entries whose component
            // does not parse or whose drawable or prefix attribute is missing.
            boolean calendar = "calendar".equals(parser.getName());
            if (!calendar && !"item".equals(parser.getName())) continue;
            ComponentName component = parseComponent(parser.getAttributeValue(null, "component"));
            String value = parser.getAttributeValue(null, calendar ? "prefix" : "drawable");
            if (component == null || value == null) continue;

            // Item and calendar entries for the same component share one IconInfo. A later item
            // replaces the drawable, and a later calendar entry replaces the prefix and adds the
            // key to calendars again.
            String key = component.toString();
            IconInfo info = icons.get(key);
            if (info == null) {
                info = new IconInfo();
                icons.put(key, info);
            }
            if (calendar) {
                info.prefix = value;
                calendars.add(key);
            } else {
                info.drawable = value;
            }
        }
    }

    /**
     * "ComponentInfo{package/class}" to a component; a class starting with '.' is relative to the
     * package. Anything else, such as the launcher action entries, gives null.
     */
    private static ComponentName parseComponent(String value) {
        // Example: "ComponentInfo{com.example/.Main}" becomes com.example/com.example.Main, while
        // "ComponentInfo{com.example}" has no slash and gives null.
        if (value == null || !value.startsWith(COMPONENT_PREFIX) || !value.endsWith("}")) {
            return null;
        }
        return ComponentName.unflattenFromString(
                value.substring(COMPONENT_PREFIX.length(), value.length() - 1));
    }
}
