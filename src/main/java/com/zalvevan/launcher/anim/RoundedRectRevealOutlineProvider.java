/*
 * Clips a view to a rounded rect that moves between a start rect and an end rect while its corner
 * radius moves between two values. createRevealAnimator returns a 0-to-1 or 1-to-0 animator. Each
 * update feeds setProgress and invalidates the view's outline, and the view then calls getOutline
 * for the new shape. On start the animator installs this provider with clipping on, and on end it
 * restores what the view had. The outline rect and radius fields are the state shared between the
 * updates and getOutline.
 */
package com.zalvevan.launcher.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Reveals or hides a view by clipping it to a rounded rect that moves from one rect to another.
 */
public class RoundedRectRevealOutlineProvider extends ViewOutlineProvider {

    /**
     * These are bit flags combined with OR into roundedCorners. A value of 0 rounds neither side,
     * so both the top and the bottom are pushed out.
     */
    public static final int ROUNDED_TOP_CORNERS = 1;
    public static final int ROUNDED_BOTTOM_CORNERS = 1 << 1;

    private final float mStartRadius;
    private final float mEndRadius;
    private final Rect mStartRect;
    private final Rect mEndRect;
    /** ROUNDED_TOP_CORNERS and/or ROUNDED_BOTTOM_CORNERS. */
    private final int mRoundedCorners;

    /**
     * Rewritten by setProgress on each animation frame. It stays empty, with radius 0, until the
     * first update.
     */
    private final Rect mOutline = new Rect();
    private float mOutlineRadius;

    public RoundedRectRevealOutlineProvider(float startRadius, float endRadius, Rect startRect,
            Rect endRect, int roundedCorners) {
        mStartRadius = startRadius;
        mEndRadius = endRadius;
        mStartRect = startRect;
        mEndRect = endRect;
        mRoundedCorners = roundedCorners;
    }

    private void setProgress(float progress) {
        // Linear interpolation: at progress 0.25, a start left of 0 and an end left of 100 give
        // 25. The int casts truncate, so 0.5 between 0 and 5 gives 2.
        mOutlineRadius = (1 - progress) * mStartRadius + progress * mEndRadius;
        mOutline.left = (int) ((1 - progress) * mStartRect.left + progress * mEndRect.left);
        mOutline.top = (int) ((1 - progress) * mStartRect.top + progress * mEndRect.top);
        mOutline.right = (int) ((1 - progress) * mStartRect.right + progress * mEndRect.right);
        mOutline.bottom = (int) ((1 - progress) * mStartRect.bottom + progress * mEndRect.bottom);
        // A side without rounded corners is pushed out by the radius, so its corners are clipped.
        if ((mRoundedCorners & ROUNDED_TOP_CORNERS) == 0) {
            // The int field takes the float radius with truncation, so a top of 40 with a radius
            // of 12.5 becomes 27.
            mOutline.top -= mOutlineRadius;
        }
        if ((mRoundedCorners & ROUNDED_BOTTOM_CORNERS) == 0) {
            mOutline.bottom += mOutlineRadius;
        }
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(mOutline, mOutlineRadius);
    }

    /**
     * Animates the view's clip from the start rect to the end rect (the other way round when
     * reversed). The view's own outline and clipping are restored when the animation ends.
     */
    public ValueAnimator createRevealAnimator(final View revealView, boolean isReversed) {
        ValueAnimator va = isReversed ? ValueAnimator.ofFloat(1f, 0f)
                : ValueAnimator.ofFloat(0f, 1f);
        // These are captured when the animator is created, not when it starts, and they are what
        // the end listener restores.
        final ViewOutlineProvider oldProvider = revealView.getOutlineProvider();
        final boolean oldClip = revealView.getClipToOutline();

        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                revealView.setOutlineProvider(RoundedRectRevealOutlineProvider.this);
                revealView.setClipToOutline(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                revealView.setOutlineProvider(oldProvider);
                revealView.setClipToOutline(oldClip);
            }
        });
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((float) animation.getAnimatedValue());
                revealView.invalidateOutline();
            }
        });
        return va;
    }
}
