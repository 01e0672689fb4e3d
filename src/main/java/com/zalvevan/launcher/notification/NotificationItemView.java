/*
 * Shows notifications inside a popup item. The first notification fills a main view, the others go
 * to a footer, and a header shows the count when there is more than one. onFinishInflate finds the
 * child views and wires a horizontal SwipeDetector to the main view, and both touch overrides feed
 * events to that detector while a main notification is present. When notifications are removed,
 * trimNotifications either trims the footer or, if the main one is gone, animates the footer's
 * first icon into the main slot and shows it there. Colours and typeface come from launcher-wide
 * static settings through setCustomColors.
 */
package com.zalvevan.launcher.notification;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.anim.RoundedRectRevealOutlineProvider;
import com.zalvevan.launcher.graphics.IconPalette;
import com.zalvevan.launcher.popup.PopupItemView;
import com.zalvevan.launcher.touch.SwipeDetector;

import java.util.List;

/**
 * A {@link NotificationItemView} that contains {@link NotificationMainView} and
 * {@link NotificationFooterLayout}.
 */
public class NotificationItemView extends PopupItemView {

    /**
     * Shared by all instances and reused for the icon-position lookup in trimNotifications, so its
     * contents hold only until the next such call.
     */
    private static final Rect sTempRect = new Rect();

    private TextView mHeaderText;
    private TextView mHeaderCount;
    private FrameLayout mHeader;
    private NotificationMainView mMainView;
    private IconPalette mIconPalette;
    private NotificationFooterLayout mFooter;
    private View mTopDivider;
    private View mGutterTop;
    private View mGutterBottom;
    private View mDivider;

    private SwipeDetector mSwipeDetector;

    private int mFooterHeight;
    /**
     * True from the start of a promotion animation until its end callback runs; while it is set,
     * trimNotifications takes the plain footer trim.
     */
    private boolean mAnimatingNextIcon;
    private int mNotificationHeaderTextColor = 0;

    public NotificationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotificationItemView(Context context) {
        this(context, null, 0);
    }

    public NotificationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mDivider = findViewById(R.id.divider);
        mTopDivider = findViewById(R.id.top_divider);
        mHeader = findViewById(R.id.header);
        mHeaderCount = findViewById(R.id.notification_count);
        mHeaderText = findViewById(R.id.notification_text);

        mMainView = findViewById(R.id.main_view);

        mGutterBottom = findViewById(R.id.gutter_bottom);
        mGutterTop = findViewById(R.id.gutter_top);

        mFooter = findViewById(R.id.footer);

        // The detector is built only after the main view is found, and it watches horizontal drags
        // on it in both directions. It is handed to the main view and is also fed by this view's
        // touch overrides.
        mSwipeDetector = new SwipeDetector(getContext(), mMainView, SwipeDetector.HORIZONTAL);
        mSwipeDetector.setDetectableScrollConditions(
                SwipeDetector.DIRECTION_BOTH, false);

        mMainView.setSwipeDetector(mSwipeDetector);
    }

    public NotificationMainView getMainView() {
        return mMainView;
    }

    /**
     * Returns the normal expanded height without including the footer.
     */
    public int getHeightMinusFooter() {
        // A footer that is not attached adds nothing to the height, so the full height is
        // returned.
        if (mFooter.getParent() == null) {
            return getHeight();
        }
        // Only the footer height above the empty-footer size is subtracted. For example, 300 px
        // total with an 80 px footer and an 8 px empty size gives 300 - (80 - 8) = 228.
        int footerHeightDiff = mFooter.getHeight() - getResources().getDimensionPixelSize(
                R.dimen.notification_empty_footer_height);
        return getHeight() - footerHeightDiff;
    }

    private void checkBottomDividerNeeded() {
        if (mFooterHeight == 0) {
            mDivider.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mDivider.setBackgroundColor(CyanideLauncher.mDeepShortcutsDividerColor);            
        }
    }

    /**
     * Animates removal of a height portion.
     *
     * @param removeFromTop if true, the animation is played from the top, otherwise
     *                      height is removed from the bottom.
     */
    public Animator animateHeightRemoval(int heightToRemove, boolean removeFromTop) {
        // Both rects are copies, so mPillRect itself is untouched and only the end copy shrinks.
        // For example, a pill from 0 to 300 with 100 removed from the top ends at 100 to 300; with
        // removeFromTop false it ends at 0 to 200.
        Rect startRect = new Rect(mPillRect);
        Rect endRect = new Rect(mPillRect);

        if (removeFromTop) {
            endRect.top += heightToRemove;
        } else {
            endRect.bottom -= heightToRemove;
        }

        return new RoundedRectRevealOutlineProvider(getBackgroundRadius(), getBackgroundRadius(),
                startRect, endRect, mRoundedCorners).createRevealAnimator(this, false);
    }

    public void updateHeader(int notificationCount, @Nullable IconPalette palette) {
        // A count of 1 or less blanks the number and hides the divider, so both show only for two
        // or more notifications.
        if (notificationCount > 1) {
            mHeaderCount.setText("" + notificationCount);
        } else {
            mHeaderCount.setText("");
        }
        mDivider.setVisibility(notificationCount > 1 ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only while a main notification is shown is the parent asked not to take the gesture and
        // each event fed to the detector. This view claims the stream only once a drag or settle
        // is under way, so taps still reach the children.
        if (mMainView.getNotificationInfo() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
            mSwipeDetector.onTouchEvent(ev);
            return mSwipeDetector.isDraggingOrSettling();
        }
        return false;
    }

    /**
     * Needs the child views found in onFinishInflate. The background gets a MULTIPLY filter with
     * the shared background colour, both dividers get the divider colour, and the main view
     * applies its own colours.
     */
    public void setCustomColors() {
        getBackground().setColorFilter(CyanideLauncher.mDeepShortcutsBgColor, PorterDuff.Mode.MULTIPLY);
        mFooter.setBackgroundColor(CyanideLauncher.mDeepShortcutsBgColor);
        mHeaderCount.setTextColor(CyanideLauncher.mDeepShortcutsTextColor);
        mHeaderCount.setTypeface(Launcher.mFontStyle);
        mHeader.setBackgroundColor(CyanideLauncher.mDeepShortcutsBgColor);
        mHeaderText.setTextColor(CyanideLauncher.mDeepShortcutsTextColor);
        mHeaderText.setTypeface(Launcher.mFontStyle);
        mGutterTop.setBackgroundColor(CyanideLauncher.mDeepShortcutsBgColor);
        mGutterBottom.setBackgroundColor(CyanideLauncher.mDeepShortcutsBgColor);
        getMainView().setCustomColors();
        mDivider.setBackgroundColor(CyanideLauncher.mDeepShortcutsDividerColor);
        mTopDivider.setBackgroundColor(CyanideLauncher.mDeepShortcutsDividerColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMainView.getNotificationInfo() == null) {
            // No notifications left
            return false;
        }
        // The detector gets each event first; only events it does not consume fall through to the
        // default handling.
        if (mSwipeDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void applyNotificationInfos(List<NotificationInfo> notificationInfos) {
        // An empty list changes nothing. Otherwise the first entry becomes the main notification
        // and the rest go to the footer; three infos, for example, give one main and two footer
        // entries.
        if (!notificationInfos.isEmpty()) {
            NotificationInfo mainNotification = notificationInfos.get(0);
            mMainView.applyNotificationInfo(mainNotification, mIconView);
            for (int i = 1; i < notificationInfos.size(); i++) {
                mFooter.addNotificationInfo(notificationInfos.get(i));
            }
            // Committed once after all additions; if the footer then shows its overflow, the
            // divider is hidden.
            mFooter.commitNotificationInfos();
            if (mFooter.mIsOverflowVisible) {
                mDivider.setVisibility(GONE);
            }
        }
    }

    public void trimNotifications(List<String> remainingKeys) {
        // The main view must hold a notification, because its key is read without a null check.
        // shouldAnimate is true when that key is no longer among remainingKeys.
        final boolean shouldAnimate = !remainingKeys
                .contains(mMainView.getNotificationInfo().notificationKey);
        // Promotion runs only when the main key is absent from remainingKeys and no promotion is in
        // progress. A call made during the animation takes the plain footer trim instead.
        if (shouldAnimate && !mAnimatingNextIcon) {
            mAnimatingNextIcon = true;
            // The main view is hidden and its swipe offset reset before the footer's first icon
            // moves to the icon view's on-screen rect, so the next notification can appear in
            // place.
            mMainView.setVisibility(INVISIBLE);
            mMainView.setTranslationX(0);
            mIconView.getGlobalVisibleRect(sTempRect);
            mFooter.animateFirstNotificationTo(sTempRect, new NotificationFooterLayout.IconAnimationEndListener() {
                @Override
                public void onIconAnimationEnd(NotificationInfo newMainNotification) {
                    // If the footer had nothing to promote, the main view stays hidden. The flag
                    // is cleared in either case, so later trims can animate again.
                    if (newMainNotification != null) {
                        mMainView.applyNotificationInfo(newMainNotification, mIconView, true);
                        mMainView.setVisibility(VISIBLE);
                    }
                    mAnimatingNextIcon = false;
                }
            });
        } else {
            mFooter.trimNotifications(remainingKeys);
        }
    }
}
