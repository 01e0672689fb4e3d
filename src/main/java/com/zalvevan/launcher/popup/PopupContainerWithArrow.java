/*
 * A full-window overlay, at most one on screen at a time and tracked in sOpen. showForIcon fetches
 * the app's active notifications and adds the popup to the android.R.id.content view of the icon's
 * root. It then fills the popup through populate and takes focus so the back key reaches
 * dispatchKeyEvent. onLayout positions the NotificationItemView and the arrow relative to the icon
 * on every pass. NotificationListener calls trimNotifications when notifications change. close
 * only detaches the popup, and onDetachedFromWindow clears sOpen, so every way of closing goes
 * through detachment.
 */
package com.zalvevan.launcher.popup;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalvevan.launcher.BubbleTextView;
import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.ItemInfo;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.dragndrop.DragOptions;
import com.zalvevan.launcher.notification.NotificationInfo;
import com.zalvevan.launcher.notification.NotificationItemView;
import com.zalvevan.launcher.notification.NotificationListener;
import com.zalvevan.launcher.util.PackageUserKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A popup over the whole window content that shows the notifications of an icon's app next to
 * the icon, with an arrow pointing at it. A tap outside the notifications or back closes it.
 */
public class PopupContainerWithArrow extends FrameLayout {

    /** The popup on screen, if any; cleared when it leaves the window. */
    private static PopupContainerWithArrow sOpen;

    private final int[] mTempLocation = new int[2];
    /**
     * Identifies the popup's app; filled in populate and compared with the changed apps in
     * trimNotifications.
     */
    private final PackageUserKey mPackageUserKey = new PackageUserKey(null, null);
    /** Keys of the notifications this popup shows, in order. */
    private final List<String> mNotificationKeys = new ArrayList<>();
    /**
     * Minimum gap in pixels between the notifications and the popup's edges.
     */
    private final int mMargin;
    private final int mStartDragThreshold;

    private BubbleTextView mOriginalIcon;
    private NotificationItemView mNotificationItemView;
    private View mArrow;

    public PopupContainerWithArrow(Context context) {
        super(context);
        mMargin = getResources().getDimensionPixelSize(R.dimen.popup_margin);
        mStartDragThreshold = getResources().getDimensionPixelSize(
                R.dimen.popup_start_drag_threshold);
        // Lets requestFocus succeed in touch mode so key events are dispatched to this view.
        setFocusableInTouchMode(true);
    }

    /**
     * Opens the popup of the icon's app over the window content the icon belongs to.
     *
     * @return the popup, or null when a popup is open already or the app has no notifications.
     */
    public static PopupContainerWithArrow showForIcon(BubbleTextView icon) {
        // A second popup is refused rather than replacing the open one.
        if (sOpen != null) {
            return null;
        }
        ItemInfo info = (ItemInfo) icon.getTag();
        PackageUserKey key = new PackageUserKey(null, null);
        if (!key.updateFromItemInfo(info)) {
            return null;
        }
        List<NotificationInfo> notifications =
                NotificationListener.getNotificationsFor(icon.getContext(), key);
        // Keys can still be counted while none of their notifications is active any more; no empty
        // popup is shown then.
        if (notifications.isEmpty()) {
            return null;
        }
        ViewGroup content = icon.getRootView().findViewById(android.R.id.content);
        PopupContainerWithArrow popup = new PopupContainerWithArrow(icon.getContext());
        // Filling the whole content view makes taps outside the notifications reach this view's
        // onTouchEvent.
        content.addView(popup, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        popup.populate(icon, info, notifications);
        popup.requestFocus();
        // Registered only after populate and focus, so getOpen never returns a half-filled popup.
        sOpen = popup;
        return popup;
    }

    private void populate(BubbleTextView icon, ItemInfo info,
            List<NotificationInfo> notifications) {
        mOriginalIcon = icon;
        mPackageUserKey.updateFromItemInfo(info);
        for (NotificationInfo notification : notifications) {
            mNotificationKeys.add(notification.notificationKey);
        }

        mArrow = new View(getContext());
        mArrow.setBackgroundResource(R.drawable.popup_arrow);
        // Multiplying by the popup background colour tints the arrow to match the notification
        // item.
        mArrow.getBackground().setColorFilter(CyanideLauncher.mDeepShortcutsBgColor,
                PorterDuff.Mode.MULTIPLY);
        addView(mArrow, new LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.popup_arrow_width),
                getResources().getDimensionPixelSize(R.dimen.popup_arrow_height)));

        mNotificationItemView = (NotificationItemView) LayoutInflater.from(getContext())
                .inflate(R.layout.notification_popup_item, this, false);
        addView(mNotificationItemView);
        mNotificationItemView.applyNotificationInfos(notifications);
        // The header shows the number of notifications passed in.
        mNotificationItemView.updateHeader(notifications.size(), null);
        mNotificationItemView.setCustomColors();
    }

    /**
     * Places the notifications above the icon, or below it when there is no room above, centred
     * on the icon as far as the width allows, with the arrow between them and the icon. Runs on
     * every layout, so the popup stays at the icon when its height changes.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getLocationInWindow(mTempLocation);
        int originX = mTempLocation[0];
        int originY = mTempLocation[1];
        mOriginalIcon.getLocationInWindow(mTempLocation);
        // Positions are made relative to the popup by subtracting its own window location.
        int iconCenterX = mTempLocation[0] - originX + mOriginalIcon.getWidth() / 2;
        int iconTop = mTempLocation[1] - originY;
        int iconBottom = iconTop + mOriginalIcon.getHeight();

        int width = mNotificationItemView.getWidth();
        int height = mNotificationItemView.getHeight();
        int arrowHeight = mArrow.getHeight();
        // Example: popup width 1080, margin 16, item width 600: an icon centred at 1000 gives 700,
        // clamped to 1080-600-16 = 464; an icon centred at 100 gives -200, raised to 16.
        int x = Math.max(mMargin, Math.min(iconCenterX - width / 2, getWidth() - width - mMargin));
        // Example: iconTop 300, arrow 20, height 250 leaves 30 px at the top, which is at least a
        // margin of 16, so the item goes above at y 30; with less room it goes below the icon.
        boolean above = iconTop - arrowHeight - height >= mMargin;
        int y = above ? iconTop - arrowHeight - height : iconBottom + arrowHeight;

        mNotificationItemView.setX(x);
        mNotificationItemView.setY(y);
        mArrow.setX(iconCenterX - mArrow.getWidth() / 2);
        // The arrow sits in the gap between the item and the icon, centred on the icon.
        mArrow.setY(above ? iconTop - arrowHeight : iconBottom);
        // The arrow is drawn pointing down, at the icon below it.
        mArrow.setRotation(above ? 0 : 180);
    }

    /**
     * The drag of the icon that opened the popup waits until the touch has moved past a
     * threshold, so a small move does not leave the popup.
     */
    public DragOptions.PreDragCondition createPreDragCondition() {
        return new DragOptions.PreDragCondition() {
            @Override
            public boolean shouldStartDrag(double distanceDragged) {
                // Until the distance exceeds the threshold in pixels, no drag starts.
                return distanceDragged > mStartDragThreshold;
            }
        };
    }

    /**
     * Drops from the popup the notifications of its app that are gone, and closes it when none
     * remain. Notifications posted while it is open are not added.
     */
    public void trimNotifications(Set<PackageUserKey> updatedKeys) {
        // Changes for other apps are ignored.
        if (!updatedKeys.contains(mPackageUserKey)) {
            return;
        }
        // retainAll drops keys that are gone and keeps the popup's order; keys posted since
        // opening are never added.
        mNotificationKeys.retainAll(NotificationListener.getNotificationKeys(mPackageUserKey));
        if (mNotificationKeys.isEmpty()) {
            // close detaches the popup, and onDetachedFromWindow then clears sOpen.
            close();
            return;
        }
        // Takes the keys that remain.
        mNotificationItemView.trimNotifications(mNotificationKeys);
        mNotificationItemView.updateHeader(mNotificationKeys.size(), null);
    }

    /** The popup on screen, or null. */
    public static PopupContainerWithArrow getOpen() {
        return sOpen;
    }

    public static void closeOpen() {
        if (sOpen != null) {
            sOpen.close();
        }
    }

    public void close() {
        // The parent check makes close safe to call again after the popup has already been
        // detached.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // sOpen is cleared only when it still refers to this popup.
        if (sOpen == this) {
            sOpen = null;
        }
    }

    /** A touch that lands outside the notifications closes the popup and goes no further. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Converts the touch into the notification item's coordinates, which come from setX
            // and setY in onLayout.
            float x = ev.getX() - mNotificationItemView.getX();
            float y = ev.getY() - mNotificationItemView.getY();
            if (x < 0 || y < 0 || x >= mNotificationItemView.getWidth()
                    || y >= mNotificationItemView.getHeight()) {
                close();
            }
        }
        // Returning true consumes every touch the children did not handle, so nothing under the
        // popup receives it.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up so nothing else handles it; the popup closes on up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                close();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
