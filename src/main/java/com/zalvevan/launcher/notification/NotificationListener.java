/*
 * A system notification listener that keeps, in a static map, the notification keys each app
 * (PackageUserKey) has posted, counting only notifications that pass shouldBeFilteredOut. The
 * system callbacks read what they need from the notification, then post the map update to the main
 * thread, so the map changes only there. Each change calls notifyChanged with the affected apps;
 * that redraws badges on the custom page and trims an open popup. Static getters let views read
 * counts and keys, and sConnected lets them fetch full notifications or cancel one while the
 * listener is connected.
 */
package com.zalvevan.launcher.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.zalvevan.launcher.CustomPage;
import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.ItemInfo;
import com.zalvevan.launcher.popup.PopupContainerWithArrow;
import com.zalvevan.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs while this app holds notification access. Keeps the keys of the posted notifications of
 * each app; every change redraws the badges of the quick-app bar and trims an open popup.
 */
public class NotificationListener extends NotificationListenerService {

    /** The connected listener, or null. */
    private static NotificationListener sConnected;
    /** Notification keys of each app, oldest first. Only touched on the main thread. */
    private static final Map<PackageUserKey, List<String>> sNotificationKeys = new HashMap<>();

    /**
     * Main-looper handler through which every map change is posted.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // Fetched on the callback's thread; only the array is passed on to the main thread.
        final StatusBarNotification[] active = getActiveNotifications();
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                sConnected = NotificationListener.this;
                // Every app that had keys before, plus every app with active notifications now, is
                // reported, so badges that drop to zero are redrawn too.
                Set<PackageUserKey> changed = new HashSet<>(sNotificationKeys.keySet());
                sNotificationKeys.clear();
                // A null result counts as no active notifications.
                if (active != null) {
                    for (StatusBarNotification sbn : active) {
                        if (!shouldBeFilteredOut(sbn)) {
                            addKey(sbn);
                            changed.add(PackageUserKey.fromNotification(sbn));
                        }
                    }
                }
                notifyChanged(changed);
            }
        });
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                sConnected = null;
                // All apps that had keys are reported so that their badges clear.
                Set<PackageUserKey> changed = new HashSet<>(sNotificationKeys.keySet());
                sNotificationKeys.clear();
                notifyChanged(changed);
            }
        });
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        // An update can turn a shown notification into one that is filtered out.
        final boolean shown = !shouldBeFilteredOut(sbn);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: an update that turns a counted notification ongoing gives shown false,
                // removeKey returns true, and badges redraw. A plain text update of a counted key
                // makes addKey return false, so nothing is redrawn.
                boolean changed = shown ? addKey(sbn) : removeKey(sbn);
                if (changed) {
                    notifyChanged(Collections.singleton(PackageUserKey.fromNotification(sbn)));
                }
            }
        });
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (removeKey(sbn)) {
                    notifyChanged(Collections.singleton(PackageUserKey.fromNotification(sbn)));
                }
            }
        });
    }

    /**
     * Ongoing notifications, group summaries and notifications with neither title nor text are
     * not counted.
     */
    private static boolean shouldBeFilteredOut(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        if ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0
                || (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
            return true;
        }
        // A notification counts if it has either a title or a text; only both being empty filters
        // it out.
        return TextUtils.isEmpty(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                && TextUtils.isEmpty(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** @return false when the key was there already (the notification was updated). */
    private static boolean addKey(StatusBarNotification sbn) {
        PackageUserKey packageUserKey = PackageUserKey.fromNotification(sbn);
        List<String> keys = sNotificationKeys.get(packageUserKey);
        // A list is created on an app's first counted key.
        if (keys == null) {
            keys = new ArrayList<>();
            sNotificationKeys.put(packageUserKey, keys);
        }
        // Each key is kept once, in the order it was first posted.
        if (keys.contains(sbn.getKey())) {
            return false;
        }
        keys.add(sbn.getKey());
        return true;
    }

    /** @return false when the key was not there. */
    private static boolean removeKey(StatusBarNotification sbn) {
        PackageUserKey packageUserKey = PackageUserKey.fromNotification(sbn);
        List<String> keys = sNotificationKeys.get(packageUserKey);
        if (keys == null || !keys.remove(sbn.getKey())) {
            return false;
        }
        // Empty lists are dropped so the map holds only apps that have keys, and its keySet names
        // exactly those apps.
        if (keys.isEmpty()) {
            sNotificationKeys.remove(packageUserKey);
        }
        return true;
    }

    private static void notifyChanged(Set<PackageUserKey> changed) {
        // The launcher instance may be null, and then no badges are redrawn.
        CyanideLauncher launcher = CyanideLauncher.getInstance();
        CustomPage customPage = launcher != null ? launcher.getCustomPage() : null;
        // Before the app bar has loaded there are no badges to redraw; binding draws them.
        if (customPage != null && customPage.mAppsAdapter != null) {
            customPage.updateIconBadges(changed);
        }
        // The open popup is trimmed after the badges, with the same set of apps.
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen();
        if (popup != null) {
            popup.trimNotifications(changed);
        }
    }

    /** The number of notifications counted for the item's app, for its badge. */
    public static int getNotificationCount(ItemInfo info) {
        // When updateFromItemInfo returns false for the item, the count is 0 and the map is not
        // read.
        PackageUserKey key = new PackageUserKey(null, null);
        return key.updateFromItemInfo(info) ? getNotificationKeys(key).size() : 0;
    }

    /** The keys of the app's counted notifications, oldest first; empty when there are none. */
    public static List<String> getNotificationKeys(PackageUserKey key) {
        List<String> keys = sNotificationKeys.get(key);
        // Returns a copy, so callers can change or keep the list without affecting the map.
        return keys != null ? new ArrayList<>(keys) : Collections.<String>emptyList();
    }

    /** The app's counted notifications that are still active, oldest first. */
    public static List<NotificationInfo> getNotificationsFor(Context context, PackageUserKey key) {
        List<NotificationInfo> infos = new ArrayList<>();
        List<String> keys = getNotificationKeys(key);
        // Returns an empty list when the listener is not connected, or when the app has no counted
        // keys.
        if (sConnected == null || keys.isEmpty()) {
            return infos;
        }
        StatusBarNotification[] active =
                sConnected.getActiveNotifications(keys.toArray(new String[keys.size()]));
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                infos.add(new NotificationInfo(context, sbn));
            }
        }
        return infos;
    }

    /** Cancels the notification as if the user had cleared it in the shade. */
    public static void dismiss(String notificationKey) {
        if (sConnected != null) {
            // Does nothing when not connected. When the cancel succeeds, the map is updated later
            // through onNotificationRemoved.
            sConnected.cancelNotification(notificationKey);
        }
    }
}
