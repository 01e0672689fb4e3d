/*
 * Displays one NotificationInfo and acts as the SwipeDetector listener that slides itself
 * horizontally. applyNotificationInfo fills the text and icon and makes the info the click
 * listener. setSwipeDetector has to be called before any drag ends, because the end action of
 * onDragEnd calls finishedScrolling on the detector. A dismissal only cancels the notification;
 * removing this view is left to the change notification that comes back from NotificationListener.
 */
package com.zalvevan.launcher.notification;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.touch.SwipeDetector;

/**
 * The main notification of a {@link NotificationItemView}: title, text and icon. A tap opens the
 * notification; a horizontal swipe past half the width (or a fling) dismisses it.
 */
public class NotificationMainView extends FrameLayout implements SwipeDetector.Listener {

    /**
     * Duration in milliseconds of both the slide-out and the slide-back.
     */
    private static final int SETTLE_DURATION = 150;

    private NotificationInfo mNotificationInfo;
    private TextView mTitleView;
    private TextView mTextView;
    private SwipeDetector mSwipeDetector;

    public NotificationMainView(Context context) {
        this(context, null, 0);
    }

    public NotificationMainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = findViewById(R.id.title);
        mTextView = findViewById(R.id.text);
    }

    public void setSwipeDetector(SwipeDetector swipeDetector) {
        mSwipeDetector = swipeDetector;
    }

    public void applyNotificationInfo(NotificationInfo mainNotification, View iconView) {
        applyNotificationInfo(mainNotification, iconView, false);
    }

    /**
     * Shows the notification, its icon as the background of iconView.
     *
     * @param animate whether the texts fade in, for a notification taking a dismissed one's place.
     */
    public void applyNotificationInfo(NotificationInfo mainNotification, View iconView,
            boolean animate) {
        mNotificationInfo = mainNotification;
        // A notification with only a text shows it as its title.
        boolean hasTitle = !TextUtils.isEmpty(mainNotification.title);
        // Example: empty title and text "3 new" puts "3 new" in the title view, leaves the text
        // view empty, and the next line hides it.
        mTitleView.setText(hasTitle ? mainNotification.title : mainNotification.text);
        mTextView.setText(hasTitle ? mainNotification.text : null);
        // Hides the second line whenever it is empty, whether the text moved up or was missing.
        mTextView.setVisibility(TextUtils.isEmpty(mTextView.getText()) ? GONE : VISIBLE);
        iconView.setBackground(mainNotification.getIcon());
        // A tap goes to NotificationInfo.onClick.
        setOnClickListener(mNotificationInfo);
        if (animate) {
            // Each text starts transparent and fades in over the animator's default duration.
            mTitleView.setAlpha(0);
            mTitleView.animate().alpha(1);
            mTextView.setAlpha(0);
            mTextView.animate().alpha(1);
        }
    }

    public NotificationInfo getNotificationInfo() {
        return mNotificationInfo;
    }

    public void setCustomColors() {
        setBackgroundColor(CyanideLauncher.mDeepShortcutsBgColor);
        mTitleView.setTextColor(CyanideLauncher.mDeepShortcutsTextColor);
        mTitleView.setTypeface(Launcher.mFontStyle);
        mTextView.setTextColor(CyanideLauncher.mDeepShortcutsTextColor);
        mTextView.setTypeface(Launcher.mFontStyle);
    }

    @Override
    public void onDragStart() {
        // Stops a running settle animation so the finger takes over from the current position.
        animate().cancel();
    }

    @Override
    public void onDrag(float displacement) {
        setTranslationX(displacement);
    }

    /**
     * Slides out and cancels the notification (which then leaves the popup through the
     * listener), or slides back when not swiped far enough or not dismissable.
     */
    @Override
    public void onDragEnd(float velocity, boolean fling) {
        float translation = getTranslationX();
        // Example: width 400 and no fling, a 250 px drag dismisses and a 150 px drag returns. A
        // fling dismisses only when its velocity points the same way as the displacement. A
        // notification that is not dismissable always returns.
        final boolean dismiss = mNotificationInfo.dismissable && (fling
                ? Math.signum(velocity) == Math.signum(translation)
                : Math.abs(translation) > getWidth() / 2f);
        // A dismissal slides a full width further in the drag's direction.
        animate().translationX(dismiss ? Math.signum(translation) * getWidth() : 0)
                .setDuration(SETTLE_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The detector is told scrolling has finished only when the settle
                        // animation ends, in both outcomes.
                        mSwipeDetector.finishedScrolling();
                        if (dismiss) {
                            // Only cancels the notification; this view leaves the popup when the
                            // listener reports the change.
                            NotificationListener.dismiss(mNotificationInfo.notificationKey);
                        }
                    }
                });
    }
}
