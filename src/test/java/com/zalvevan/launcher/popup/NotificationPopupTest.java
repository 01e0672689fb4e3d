/*
 * Covers notification badges on quick-bar icons and the long-press notification popup. setUp
 * builds a launcher with a quick bar of two apps and a NotificationListener that is connected by
 * hand. post imitates the system: it puts the notification into the shadow's active list, then
 * calls onNotificationPosted. Native graphics mode makes drawing produce real pixels, which
 * hasBadge scans, while badge records drawCircle and drawText calls through a Canvas subclass.
 * Each step idles the main looper for a second so that posted updates reach the views.
 */
package com.zalvevan.launcher.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Process;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvevan.launcher.CyanideActivity;
import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.QuickBar;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.notification.NotificationListener;
import com.zalvevan.launcher.settings.SettingsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationPopupTest {
    /**
     * The package that receives notifications. com.example.quiet gets one only in the badge-style
     * test.
     */
    private static final String MAIL = "com.example.mail";
    private final Context mApp = RuntimeEnvironment.getApplication();
    private CyanideLauncher mLauncher;
    private NotificationListener mListener;

    @Before
    public void setUp() throws Exception {
        mLauncher = QuickBar.start(MAIL, "com.example.quiet");
        mListener = Robolectric.buildService(NotificationListener.class).create().get();
        // Robolectric creates the service but does not bind it as a listener, so the connect
        // callback is invoked directly.
        mListener.onListenerConnected();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        PopupContainerWithArrow.closeOpen();
    }

    /** Posts a mail notification as the system does: into the shade, then to the listener. */
    private StatusBarNotification post(int id, String title, int flags) {
        return post(MAIL, id, title, flags);
    }

    private StatusBarNotification post(String pkg, int id, String title, int flags) {
        // The small icon is set because the builder needs one to build the notification.
        Notification n = new Notification.Builder(mApp, "c").setContentTitle(title)
                .setSmallIcon(android.R.drawable.sym_def_app_icon).setContentText("text").build();
        // Extra flags are ORed in, for example FLAG_ONGOING_EVENT.
        n.flags |= flags;
        // The id also fills the last argument, the post time, so each notification gets a distinct
        // and increasing time.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, n,
                Process.myUserHandle(), null, id);
        // The key is built from package, id and user, so posting the same id again replaces the
        // earlier entry instead of adding a second one.
        mListener.cancelNotification(sbn.getKey()); // an update replaces it in the shade
        shadowOf(mListener).addActiveNotification(sbn);
        mListener.onNotificationPosted(sbn);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return sbn;
    }

    private PopupContainerWithArrow longPress(String pkg) {
        // performLongClick returns true when the long click was handled. For an app without
        // countable notifications, getOpen then returns null.
        assertTrue(QuickBar.icon(mLauncher, pkg).performLongClick());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return PopupContainerWithArrow.getOpen();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether the icon shows its badge, a dot in the default badge colour. */
    private boolean hasBadge(String pkg) {
        View v = QuickBar.icon(mLauncher, pkg);
        // The bitmap matches the icon's laid-out size, so the icon must already be laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // A single pixel that exactly equals the colour is enough to count as a badge.
        for (int p : pixels) if (p == 0xFF1976D2) return true;
        return false;
    }

    /** What the icon's badge draws: the dot's colour, then any text and its colour. */
    private String badge(String pkg) {
        View v = QuickBar.icon(mLauncher, pkg);
        StringBuilder drawn = new StringBuilder();
        // Only circle and text calls are intercepted, and all other drawing goes to the bitmap.
        // Colours appear as lowercase hex with alpha, so Color.GREEN becomes ff00ff00.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                drawn.append(Integer.toHexString(paint.getColor()));
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Each text call appends a space, the text, a space, then its colour.
                drawn.append(' ').append(text).append(' ').append(Integer.toHexString(paint.getColor()));
            }
        });
        return drawn.toString();
    }

    @Test
    public void badgesTakeTheChosenColourAndShowTheCountWithThatStyle() {
        // Three mail notifications and one for the other app.
        for (int id = 1; id <= 3; id++) post(id, "Mail " + id, 0);
        post("com.example.quiet", 4, "Note", 0);
        // The default style draws only the dot, with no text.
        assertEquals("ff1976d2", badge(MAIL));
        // Changed in the settings while the bar is shown.
        SettingsProvider.putInt(mApp, "badge_color", Color.GREEN);
        // The setting is changed while the bar is showing and is picked up once the looper runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("ff00ff00", badge(MAIL));
        SettingsProvider.putInt(mApp, "badge_text_color", Color.WHITE);
        SettingsProvider.putString(mApp, "badge_style", "1");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Style "1" adds the count in the text colour: 3 for mail, 1 for the quiet app.
        assertEquals("ff00ff00 3 ffffffff", badge(MAIL));
        assertEquals("ff00ff00 1 ffffffff", badge("com.example.quiet"));
    }

    @Test
    public void twoNotificationsBadgeTheIconAndASwipeDismissesTheFirst() {
        StatusBarNotification first = post(1, "First", 0);
        StatusBarNotification second = post(2, "Second", 0);
        assertTrue(hasBadge(MAIL));
        assertFalse(hasBadge("com.example.quiet"));
        // An app without notifications gets no popup.
        assertNull(longPress("com.example.quiet"));

        PopupContainerWithArrow popup = longPress(MAIL);
        assertEquals("First", text(popup, R.id.title));
        // Two notifications: the popup shows the first and a count of "2".
        assertEquals("2", text(popup, R.id.notification_count));
        // Drag the first across, left edge to right edge.
        View main = popup.findViewById(R.id.main_view);
        // Window coordinates of the notification row, where the drag starts.
        int[] at = new int[2];
        main.getLocationInWindow(at);
        for (int i = 0; i <= 4; i++) {
            // Actions 0, 2 and 1 are DOWN, MOVE and UP. Five events 100 ms apart move x in quarter
            // steps from 1 px inside the left edge to 1 px inside the right edge, 5 px below the
            // top.
            popup.dispatchTouchEvent(MotionEvent.obtain(0, i * 100, i == 0 ? 0 : i == 4 ? 1 : 2,
                    at[0] + 1 + i * (main.getWidth() - 2) / 4f, at[1] + 5, 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The swipe cancels through the listener, so only the second notification stays active.
        assertEquals(1, mListener.getActiveNotifications().length);
        assertEquals(second.getKey(), mListener.getActiveNotifications()[0].getKey());

        // The popup changes only when the removal is reported, as the system would report it after
        // a cancel.
        mListener.onNotificationRemoved(first);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Second", text(popup, R.id.title));
        // With one notification left, the count is empty.
        assertEquals("", text(popup, R.id.notification_count));
        assertTrue(hasBadge(MAIL));
        mListener.onNotificationRemoved(second);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Removing the last notification closes the popup and clears the badge.
        assertNull(PopupContainerWithArrow.getOpen());
        assertFalse(hasBadge(MAIL));
    }

    @Test
    public void ongoingNotificationsAndRepostsAreNotCounted() {
        // An ongoing notification alone gives no badge and no popup.
        post(1, "Music", Notification.FLAG_ONGOING_EVENT);
        assertFalse(hasBadge(MAIL));
        assertNull(longPress(MAIL));
        post(2, "Mail", 0);
        // The same id posted twice replaces the first, so the count is empty, meaning one.
        post(2, "Mail", 0);
        assertEquals("", text(longPress(MAIL), R.id.notification_count));
        PopupContainerWithArrow.closeOpen();
        // Updating that notification to ongoing takes it out of the count, so the badge goes.
        post(2, "Mail", Notification.FLAG_ONGOING_EVENT);
        assertFalse(hasBadge(MAIL));
    }

    @Test
    public void badgeOptionsShowOnlyWithNotificationAccess() {
        ActivityController<CyanideActivity> settings =
                Robolectric.buildActivity(CyanideActivity.class).setup();
        PreferenceFragment main = (PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentByTag("SettingsFragment");
        // Opens the icons subscreen as a tap on the pref_icons row would.
        main.onPreferenceTreeClick(main.getPreferenceScreen(), main.findPreference("pref_icons"));
        // Runs the pending fragment transaction, so the pref_icons fragment can be found.
        settings.get().getFragmentManager().executePendingTransactions();
        PreferenceFragment icons = (PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentByTag("pref_icons");
        assertNull(icons.findPreference("notif_badge_options"));
        assertNotNull(icons.findPreference("notification_access"));
        // Access granted in the system settings, then back.
        Settings.Secure.putString(mApp.getContentResolver(), "enabled_notification_listeners",
                mApp.getPackageName() + "/" + NotificationListener.class.getName());
        // The pause and resume make the fragment re-check access and swap which rows it shows.
        settings.pause().resume();
        assertNotNull(icons.findPreference("notif_badge_options"));
        assertNull(icons.findPreference("notification_access"));
    }
}
