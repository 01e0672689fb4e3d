/*
 * Started service that keeps the shortcut notification in step with the launcher. The ENABLED and
 * UPDATE actions post or refresh it through a ShortcutNotif, DISABLED stops the service, and
 * destroying the service always cancels the notification. startUpdate is the shown entry point for
 * other code and sends the UPDATE action here.
 */
package com.zalvevan.launcher.helpers;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;

import com.zalvevan.launcher.CyanideLauncher;

public class ShortcutService extends Service {

    public static final String SHORTCUT_ACTION_UPDATE = "com.zalvevan.launcher.shortcuts.ACTION_UPDATE";
    public static final String SHORTCUT_ACTION_ENABLED = "com.zalvevan.launcher.shortcuts.ACTION_ENABLED";
    public static final String SHORTCUT_ACTION_DISABLED = "com.zalvevan.launcher.shortcuts.ACTION_DISABLED";

    /**
     * Wall-clock time of the last post, written after each updateShortcuts; being static, it
     * outlives a single service instance within the process.
     */
    public static long mLastUpdateTime;

    private ShortcutNotif mShortcutNotif;
    private HandlerThread mHandlerThread;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; returning null refuses any bind.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandlerThread = new HandlerThread("Shortcut Notification Thread");
        mHandlerThread.start();
        mShortcutNotif = new ShortcutNotif(this);
    }

    private static void start(Context context, String action) {
        Intent i = new Intent(context, ShortcutService.class);
        i.setAction(action);
        context.startService(i);
    }

    public static void startUpdate(Context context) {
        start(context, SHORTCUT_ACTION_UPDATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A killed process gets the last intent redelivered, so the notification is posted again.
        // DISABLED switches to not-sticky so the stopped service is not restarted. UPDATE posts
        // again as ENABLED does.
        int serviceMode = Service.START_REDELIVER_INTENT;
        // Any other or missing action does nothing but still returns the redeliver mode.
        if (intent.getAction() != null && (intent.getAction().equals(SHORTCUT_ACTION_ENABLED)
                || intent.getAction().equals(SHORTCUT_ACTION_UPDATE)))
            updateShortcuts();
        else if (intent.getAction() != null && intent.getAction().equals(SHORTCUT_ACTION_DISABLED)) {
            stopSelf();
            serviceMode = Service.START_NOT_STICKY;
        }
        return serviceMode;
    }

    @Override
    public void onDestroy() {
        // Cancelling here ties every stop path, DISABLED or the in-use check, to removal of the
        // notification.
        removeShortcutNotification(this);
        mHandlerThread.quit();
        super.onDestroy();
    }

    private void updateShortcuts() {
        // stopSelf does not end this method, so the notification is still posted; onDestroy, run
        // after this start call finishes, then cancels it.
        if (!CyanideLauncher.mAppShortcutInUse)
            stopSelf();
        mShortcutNotif.sendShortcutNotification();
        mLastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Static so other code can cancel the notification without a running service instance.
     */
    public static void removeShortcutNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ShortcutNotif.SHORTCUT_NOTIFICATION);
    }
}
