/*
 * A caller feeds every MotionEvent to onTouchEvent and uses its return to decide whether the
 * gesture belongs to the drag. The detector keeps the down point and tests each move against the
 * slop and the directions set by setDetectableScrollConditions. It reports the start, offset and
 * end to its Listener. Until setDetectableScrollConditions is called the mask is 0, so no drag can
 * start.
 */
package com.zalvevan.launcher.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns a touch stream into a one-axis drag for a {@link Listener}: IDLE until the touch moves
 * past the touch slop in an allowed direction, then DRAGGING, then SETTLING from the touch up
 * until the listener calls {@link #finishedScrolling()}.
 */
public class SwipeDetector {

    /**
     * The flags are bits and can be combined with OR.
     */
    public static final int DIRECTION_POSITIVE = 1 << 0;
    public static final int DIRECTION_NEGATIVE = 1 << 1;
    public static final int DIRECTION_BOTH = DIRECTION_POSITIVE | DIRECTION_NEGATIVE;

    /** Measures displacement along x; positive is to the right. */
    public static final Direction HORIZONTAL = new Direction() {
        @Override
        float getDisplacement(MotionEvent ev, float downX, float downY) {
            return ev.getX() - downX;
        }

        @Override
        float getVelocity(VelocityTracker tracker) {
            return tracker.getXVelocity();
        }
    };

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTLING = 2;

    private final Listener mListener;
    private final Direction mDir;
    private final float mTouchSlop;
    private final float mMinFlingVelocity;

    private int mState = STATE_IDLE;
    /**
     * Bit mask of DIRECTION_* flags, 0 until set.
     */
    private int mScrollConditions;
    private boolean mIgnoreSlop;
    private float mDownX;
    private float mDownY;
    /** The slop crossed before the drag started, taken off so the drag starts at 0. */
    private float mSubtractDisplacement;
    /**
     * The tracker is obtained on the first event of a gesture and recycled on up or cancel.
     */
    private VelocityTracker mVelocityTracker;

    public SwipeDetector(Context context, Listener listener, Direction dir) {
        mListener = listener;
        mDir = dir;
        ViewConfiguration config = ViewConfiguration.get(context);
        // Both values come in pixels already scaled for the screen density.
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
    }

    /**
     * @param scrollDirectionFlags DIRECTION_POSITIVE and/or DIRECTION_NEGATIVE: the directions a
     *                             drag may start in.
     * @param ignoreSlop           whether a drag starts with the first move, without waiting for
     *                             the touch slop.
     */
    public void setDetectableScrollConditions(int scrollDirectionFlags, boolean ignoreSlop) {
        mScrollConditions = scrollDirectionFlags;
        mIgnoreSlop = ignoreSlop;
    }

    public boolean isDraggingOrSettling() {
        return mState == STATE_DRAGGING || mState == STATE_SETTLING;
    }

    /** Called by the listener once its settle animation is over. */
    public void finishedScrolling() {
        // Until this is called the state stays SETTLING, and no new drag can start, because only a
        // move in IDLE starts one.
        mState = STATE_IDLE;
    }

    /**
     * @return whether the event is part of a drag (or its settling).
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // A gesture that arrives without a DOWN still gets a tracker here.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is taken even while SETTLING, so each gesture measures from its
                // own start.
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float displacement = mDir.getDisplacement(ev, mDownX, mDownY);
                float slop = mIgnoreSlop ? 0 : mTouchSlop;
                // With slop 24 and only DIRECTION_NEGATIVE allowed, a move to -30 starts a drag
                // with mSubtractDisplacement -24, so the first onDrag gets -6, while a move to +30
                // starts nothing.
                if (mState == STATE_IDLE && Math.abs(displacement) > slop
                        && (mScrollConditions & (displacement > 0
                                ? DIRECTION_POSITIVE : DIRECTION_NEGATIVE)) != 0) {
                    startDrag(Math.signum(displacement) * slop);
                }
                // This also runs on the move that started the drag.
                if (mState == STATE_DRAGGING) {
                    mListener.onDrag(displacement - mSubtractDisplacement);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel while IDLE or SETTLING only releases the tracker.
                if (mState == STATE_DRAGGING) {
                    mState = STATE_SETTLING;
                    // Units of 1000 give the velocity in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mDir.getVelocity(mVelocityTracker);
                    // The fling test uses the absolute speed, so only velocity carries the
                    // direction.
                    mListener.onDragEnd(velocity, Math.abs(velocity) > mMinFlingVelocity);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        // The return stays true through SETTLING, so the caller keeps claiming events until
        // finishedScrolling.
        return isDraggingOrSettling();
    }

    private void startDrag(float subtractDisplacement) {
        mState = STATE_DRAGGING;
        mSubtractDisplacement = subtractDisplacement;
        // The state is set before the callback, so the listener already sees isDraggingOrSettling
        // as true.
        mListener.onDragStart();
    }

    /** The axis a detector measures along. */
    public static abstract class Direction {

        abstract float getDisplacement(MotionEvent ev, float downX, float downY);

        /** Velocity along the axis, after computeCurrentVelocity. */
        abstract float getVelocity(VelocityTracker tracker);
    }

    public interface Listener {

        void onDragStart();

        /**
         * @param displacement pixels moved since the drag started
         */
        void onDrag(float displacement);

        /**
         * @param velocity pixels per second
         * @param fling    whether the touch left faster than the minimum fling velocity
         */
        void onDragEnd(float velocity, boolean fling);
    }
}
