/*
 * Copies one StatusBarNotification into final fields when it is constructed: its key, title, text,
 * content intent, two flags and a drawable icon. The icon is loaded once by loadIcon, and views
 * read it through getIcon. Used as a view's click listener, onClick sends the content intent,
 * cancels an auto-cancel notification through NotificationListener.dismiss, and then closes the
 * open popup.
 */
package com.zalvevan.launcher.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.zalvevan.launcher.popup.PopupContainerWithArrow;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.util.PackageUserKey;

/**
 * What the popup shows of one posted notification. A click sends its content intent.
 */
public class NotificationInfo implements View.OnClickListener {

    public final PackageUserKey packageUserKey;
    public final String notificationKey;
    public final CharSequence title;
    public final CharSequence text;
    public final PendingIntent intent;
    /**
     * Taken from FLAG_AUTO_CANCEL; because the intent is sent from here, onClick cancels such a
     * notification itself.
     */
    public final boolean autoCancel;
    /** Whether the system lets a listener cancel it (no FLAG_NO_CLEAR). */
    public final boolean dismissable;
    private final Drawable mIcon;

    public NotificationInfo(Context context, StatusBarNotification sbn) {
        packageUserKey = PackageUserKey.fromNotification(sbn);
        notificationKey = sbn.getKey();
        Notification notification = sbn.getNotification();
        // Either may be null when the notification has no such extra; views and filters check for
        // empty text.
        title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        intent = notification.contentIntent;
        autoCancel = (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0;
        dismissable = (notification.flags & Notification.FLAG_NO_CLEAR) == 0;
        mIcon = loadIcon(context, sbn);
    }

    /**
     * The large icon when there is one, else the small icon tinted with the notification's colour,
     * or with the popup icon colour from the settings when the app sets none.
     */
    private static Drawable loadIcon(Context context, StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        Drawable icon = null;
        try {
            // Icon objects exist only from M on; older releases give a bitmap for the large icon,
            // or a resource id for the small icon that is resolved in the posting app's resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (notification.getLargeIcon() != null) {
                    return notification.getLargeIcon().loadDrawable(context);
                }
                icon = notification.getSmallIcon().loadDrawable(context);
            } else {
                if (notification.largeIcon != null) {
                    return new BitmapDrawable(context.getResources(), notification.largeIcon);
                }
                // Throws NameNotFoundException when the package cannot be found; icon then stays
                // null, and null is returned.
                icon = context.getPackageManager().getResourcesForApplication(
                        sbn.getPackageName()).getDrawable(notification.icon, null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The posting app is gone (uninstalled meanwhile).
        }
        if (icon != null) {
            // COLOR_DEFAULT means the app set no colour, so the setting is used instead, with
            // black as its default.
            int color = notification.color != Notification.COLOR_DEFAULT ? notification.color
                    : SettingsProvider.getInt(context, "deep_shortcuts_icon_color",
                            Color.BLACK);
            // mutate keeps the tint off other users of the same drawable resource; only small
            // icons are tinted, and large icons return untinted.
            icon.mutate().setTint(color);
        }
        return icon;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    @Override
    public void onClick(View view) {
        if (intent != null) {
            try {
                intent.send();
            } catch (PendingIntent.CanceledException e) {
                // The app withdrew the intent; the popup still closes.
            }
        }
        if (autoCancel) {
            NotificationListener.dismiss(notificationKey);
        }
        // Closes the popup even when there is no intent or sending it failed.
        PopupContainerWithArrow.closeOpen();
    }
}
