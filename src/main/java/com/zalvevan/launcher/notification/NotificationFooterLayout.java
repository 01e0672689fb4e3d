/*
 * Shows up to five notification icons in a row and holds any further notifications in an overflow
 * queue. Notifications are queued with addNotificationInfo, and commitNotificationInfos then
 * rebuilds the row. Every later removal, whether an icon animating away or a trim, goes through
 * onNotificationsChanged. That method moves overflow entries into the freed places, shows or hides
 * the overflow view, and detaches the footer once it is empty. Each icon view carries its
 * NotificationInfo as its tag, so the row's children and mNotifications stay in the same order.
 * mIconRow and mOverflow are looked up in onFinishInflate and are dereferenced without null
 * checks.
 */
package com.zalvevan.launcher.notification;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalvevan.launcher.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The icons of the notifications after the main one. Those that do not fit are kept as overflow,
 * marked by the overflow view, and move up as icons leave. An empty footer removes itself from
 * its parent.
 */
public class NotificationFooterLayout extends FrameLayout {

    /**
     * Icons the row holds; the sixth queued notification and any after it go to the overflow list.
     */
    private static final int MAX_FOOTER_NOTIFICATIONS = 5;
    private static final int ICON_ANIMATION_DURATION = 200;

    public interface IconAnimationEndListener {
        /** @param newMainNotification the notification whose icon moved, or null if none. */
        void onIconAnimationEnd(NotificationInfo newMainNotification);
    }

    /** Whether there are notifications beyond the icons. */
    boolean mIsOverflowVisible;

    /**
     * Notifications that have an icon in the row, in the same order as the row's children.
     */
    private final List<NotificationInfo> mNotifications = new ArrayList<>();
    /**
     * Notifications waiting for a free place, oldest first; they are promoted from the front.
     */
    private final List<NotificationInfo> mOverflowNotifications = new ArrayList<>();
    /**
     * Reused for the icon's global bounds so starting an animation does not allocate.
     */
    private final Rect mTempRect = new Rect();
    private final int mIconSize;
    private final int mIconMargin;

    private LinearLayout mIconRow;
    private View mOverflow;

    public NotificationFooterLayout(Context context) {
        this(context, null, 0);
    }

    public NotificationFooterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationFooterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIconSize = getResources().getDimensionPixelSize(R.dimen.notification_footer_icon_size);
        mIconMargin = getResources().getDimensionPixelSize(
                R.dimen.notification_footer_icon_margin);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIconRow = findViewById(R.id.notification_icons);
        mOverflow = findViewById(R.id.overflow);
    }

    /** Queues a notification; {@link #commitNotificationInfos()} shows the queued ones. */
    public void addNotificationInfo(NotificationInfo notificationInfo) {
        // Queuing alone adds no view; a notification queued after a commit gets an icon only at
        // the next commit or when it is promoted from overflow.
        if (mNotifications.size() < MAX_FOOTER_NOTIFICATIONS) {
            mNotifications.add(notificationInfo);
        } else {
            mOverflowNotifications.add(notificationInfo);
        }
    }

    public void commitNotificationInfos() {
        // Clearing first keeps a second commit from duplicating icons that are already in the row.
        mIconRow.removeAllViews();
        for (NotificationInfo info : mNotifications) {
            addNotificationIcon(info);
        }
        // Also sets the overflow mark; with nothing queued, the footer removes itself from its
        // parent here.
        onNotificationsChanged();
    }

    private void addNotificationIcon(NotificationInfo info) {
        View icon = new View(getContext());
        icon.setBackground(info.getIcon());
        // The tag links the view back to its notification; the animation end action and
        // trimNotifications read it.
        icon.setTag(info);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mIconSize, mIconSize);
        lp.setMarginEnd(mIconMargin);
        mIconRow.addView(icon, lp);
    }

    /** Moves overflow notifications into freed icon places and updates the overflow mark. */
    private void onNotificationsChanged() {
        // Example: 5 shown and 2 waiting; one icon leaves, giving 4, so the loop promotes the
        // oldest waiting one to make 5 and stops; 1 still waits, so the overflow mark stays
        // visible.
        while (mNotifications.size() < MAX_FOOTER_NOTIFICATIONS
                && !mOverflowNotifications.isEmpty()) {
            NotificationInfo info = mOverflowNotifications.remove(0);
            mNotifications.add(info);
            addNotificationIcon(info);
        }
        mIsOverflowVisible = !mOverflowNotifications.isEmpty();
        mOverflow.setVisibility(mIsOverflowVisible ? VISIBLE : GONE);
        // The parent check makes repeated calls harmless once the footer has already been
        // detached.
        if (mNotifications.isEmpty() && getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Moves the first icon onto toBounds (global coordinates), then drops its notification from
     * the footer and hands it to the listener.
     */
    public void animateFirstNotificationTo(Rect toBounds,
            final IconAnimationEndListener callback) {
        // The callback still fires, with null, so the caller gets an answer even when there is no
        // icon to move.
        if (mNotifications.isEmpty()) {
            callback.onIconAnimationEnd(null);
            return;
        }
        // The first child belongs to the first notification, because the row and mNotifications
        // are kept in step.
        final View firstIcon = mIconRow.getChildAt(0);
        firstIcon.getGlobalVisibleRect(mTempRect);
        // Example: a 24 px icon moving to bounds 48 px high gets scale 2; with the pivot at the
        // top-left corner, the scaled icon's corner lands exactly on toBounds' top-left after the
        // translation by the difference of global positions.
        float scale = (float) toBounds.height() / firstIcon.getHeight();
        firstIcon.setPivotX(0);
        firstIcon.setPivotY(0);
        firstIcon.animate()
                .translationX(toBounds.left - mTempRect.left)
                .translationY(toBounds.top - mTempRect.top)
                .scaleX(scale).scaleY(scale)
                .setDuration(ICON_ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The notification is read from the tag at the end, so it is whichever one
                        // this view holds when the animation finishes.
                        NotificationInfo info = (NotificationInfo) firstIcon.getTag();
                        mIconRow.removeView(firstIcon);
                        mNotifications.remove(info);
                        // Runs before the callback, so a promoted overflow icon has taken the
                        // freed place, and the footer may already be detached, by the time the
                        // listener runs.
                        onNotificationsChanged();
                        callback.onIconAnimationEnd(info);
                    }
                });
    }

    /** Drops the notifications whose keys are not in the given list of remaining keys. */
    public void trimNotifications(List<String> remainingKeys) {
        // Iterates backwards because removing a child shifts the indices of the children after it.
        for (int i = mIconRow.getChildCount() - 1; i >= 0; i--) {
            View icon = mIconRow.getChildAt(i);
            NotificationInfo info = (NotificationInfo) icon.getTag();
            if (!remainingKeys.contains(info.notificationKey)) {
                mIconRow.removeView(icon);
                mNotifications.remove(info);
            }
        }
        // Removes through the iterator so the overflow list is not modified by another path while
        // it is being iterated.
        for (Iterator<NotificationInfo> it = mOverflowNotifications.iterator(); it.hasNext(); ) {
            if (!remainingKeys.contains(it.next().notificationKey)) {
                it.remove();
            }
        }
        // Refills the freed places from overflow and detaches the footer if nothing remains.
        onNotificationsChanged();
    }
}
