/*
 * Builds and posts one ongoing, minimum-priority notification whose custom view is a row of app
 * icons, each opening its app when tapped. The shortcut list and the background colour come from
 * launcher settings and are read again on every post, so calling sendShortcutNotification again
 * refreshes the row. createShortcutNotification uses the platform builder on Android O and later,
 * where it also registers a low-importance channel, and the compat builder before that. Both
 * builders take their content view from getShortcutView.
 */
package com.zalvevan.launcher.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zalvevan.launcher.LauncherAppState;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.ShortcutInfo;
import com.zalvevan.launcher.compat.LauncherActivityInfoCompat;
import com.zalvevan.launcher.graphics.LauncherIcons;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.util.CustomNotifApp;
import com.zalvevan.launcher.util.ShortcutNotifArrayList;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShortcutNotif {

    /**
     * Fixed id shared with ShortcutService, which cancels by it; each post replaces the previous
     * notification under this id.
     */
    public static final int SHORTCUT_NOTIFICATION = 422;
    private static final String SHORTCUT_NOTIF_CHANNEL = "shortcut_notification_channel";

    /**
     * Filled lazily by getNotificationManager, while sendShortcutNotification looks the service up
     * on its own.
     */
    private NotificationManager mNotificationManager;
    private final Context mContext;

    public ShortcutNotif(Context context) {
        mContext = context;
    }

    public void sendShortcutNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(SHORTCUT_NOTIFICATION, createShortcutNotification());
    }

    private Notification createShortcutNotification() {
        // Same setting and default as the background set on the layout in getShortcutView; only
        // the O branch applies it, through setColorized.
        int bgColor = SettingsProvider.getInt(mContext, "custom_app_notification_bg_color", Color.BLACK);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the channel must be registered before posting, since a notification
            // on an unregistered channel is not shown.
            NotificationChannel shortcutChannel = new NotificationChannel(SHORTCUT_NOTIF_CHANNEL,
                    mContext.getString(R.string.shortcut_notif_channel),
                    NotificationManager.IMPORTANCE_LOW);
            shortcutChannel.setShowBadge(true);
            getNotificationManager().createNotificationChannel(shortcutChannel);
            notification = new Notification.Builder(mContext, SHORTCUT_NOTIF_CHANNEL)
                    .setOngoing(true)
                    .setSmallIcon(android.R.color.transparent)
                    .setColor(bgColor)
                    .setColorized(true)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setCustomContentView(getShortcutView())
                    .build();
        } else {
            // NotificationCompat ignores the channel id before O, and this branch sets no colour,
            // so only the layout background tints the row.
            notification = new NotificationCompat.Builder(mContext, SHORTCUT_NOTIF_CHANNEL)
                    .setOngoing(true)
                    .setSmallIcon(android.R.color.transparent)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setCustomContentView(getShortcutView())
                    .build();
        }
        return notification;
    }

    /**
     * An empty or missing setting gives an empty layout. Entries that fail to parse, resolve to no
     * activity or to a package without a launcher activity are skipped, so the row can be shorter
     * than the stored list.
     */
    private RemoteViews getShortcutView() {
        // Starts empty on every call, so any non-empty split below is always copied in and nothing
        // carries over between posts.
        List<String> shortcuts = new ArrayList<String>();
        RemoteViews shortcutMainLayout = new RemoteViews(mContext.getPackageName(), R.layout.shortcut_notif_main);
        String shortcutStrings = SettingsProvider.getString(mContext, "custom_app_notification_shortcuts",null);
        List<CustomNotifApp> apps = new ShortcutNotifArrayList();
        // Stored shortcuts are intent URIs joined with "##"
        if (shortcutStrings != null && shortcutStrings.length() != 0) {
            // For example "U1##U2" splits into the two URI strings U1 and U2, which the loop then
            // handles in that order.
            String[] values = TextUtils.split(shortcutStrings, "##");
            List<String> newShortcutsList = new ArrayList<String>(Arrays.asList(values));
            if (!newShortcutsList.equals(shortcuts)) {
                shortcuts.clear();
                shortcuts.addAll(newShortcutsList);
            }
        }

        for (String value : shortcuts) {
            Intent intent;
            try {
                intent = Intent.parseUri(value, 0);
            } catch (URISyntaxException e) {
                continue;
            }
            // Only the first matching activity counts, and only for its package name; the icon
            // then opens that package's launcher activity, not necessarily the stored component.
            List<ResolveInfo> pkgAppsList = mContext.getPackageManager().queryIntentActivities(intent, 0);
            if (pkgAppsList.size() > 0) {
                String packageName = pkgAppsList.get(0).activityInfo.packageName;
                Intent appIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                if (appIntent == null) continue; // a package without a launcher activity
                ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(appIntent, 0);
                // Built from the package's launcher entry, which supplies the user for the badge
                // below and the ShortcutInfo kept with each app.
                LauncherActivityInfoCompat launcherActivityInfoCompat = LauncherActivityInfoCompat.fromResolveInfo(resolveInfo, mContext);
                ShortcutInfo shortcutInfo = new ShortcutInfo(
                        launcherActivityInfoCompat,
                        mContext);
                shortcutInfo.updateIcon(mContext, LauncherAppState.getInstance(mContext).getIconCache(), false);
                // The label comes from the matched activity while the icon comes from the launcher
                // activity, so the two can belong to different components of one package.
                CharSequence label = pkgAppsList.get(0).activityInfo.loadLabel(mContext.getPackageManager());
                Bitmap icon = LauncherIcons.createBadgedIconBitmap(LauncherAppState.getInstance(mContext).getIconCache().getFullResIcon(resolveInfo.activityInfo), launcherActivityInfoCompat.getUser(), mContext);
                apps.add(new CustomNotifApp(label, packageName, icon, appIntent, shortcutInfo));
                int bgColor = SettingsProvider.getInt(mContext, "custom_app_notification_bg_color", Color.BLACK);
                shortcutMainLayout.setInt(R.id.shortcut_main_layout, "setBackgroundColor", bgColor);
                // After each accepted entry the row is cleared and rebuilt from every app gathered
                // so far, so it ends with one icon per accepted entry in stored order; three
                // accepted entries rebuild it with one, two, then three icons.
                shortcutMainLayout.removeAllViews(R.id.shortcut_main_layout);
                for (int i = 0; i < apps.size(); i++) {
                    RemoteViews shortcutContent = new RemoteViews(mContext.getPackageName(), R.layout.notif_shortcut_app);
                    CustomNotifApp customApp = apps.get(i);
                    shortcutContent.setImageViewBitmap(R.id.shortcut_app_icon, customApp.getAppIcon());
                    // Request code 0 is shared, yet the icons get separate PendingIntents because
                    // their launch intents differ by target; two entries for the same package
                    // share one.
                    shortcutContent.setOnClickPendingIntent(R.id.shortcut_app_icon,
                            PendingIntent.getActivity(mContext, 0, customApp.getAppIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
                    shortcutMainLayout.addView(R.id.shortcut_main_layout, shortcutContent);
                }
            }
        }
        return shortcutMainLayout;
    }

    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        return mNotificationManager;
    }
}
