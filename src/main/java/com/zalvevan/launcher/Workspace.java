/*
 * Lays out its children side by side, each exactly the workspace's size, and shows one at a time
 * by scrolling to it. Horizontal flings seen by the gesture detector call snapToPage, which clamps
 * the page, tells the left page whether it is being entered or left, and then scrolls. onLayout
 * scrolls to the current page again, so the view stays aligned when its size changes.
 */
package com.zalvevan.launcher;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The launcher's pages side by side: the left page (CustomPage) first, then the home page. A
 * horizontal fling on the home page moves between pages.
 */
public class Workspace extends ViewGroup {
    private int mCurrentPage;
    private final GestureDetector mGestureDetector;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true for it, so the view keeps
                // receiving the rest of the gesture and flings can be detected.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) return false;
                // A fling toward the left (start x greater than end x) goes to the page on the
                // right. Because snapToPage clamps, flinging left on the last page stays there.
                snapToPage(mCurrentPage + (e1.getX() > e2.getX() ? 1 : -1), true);
                return true;
            }
        });
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Leaves the left page for the home page to its right.
     */
    public void moveToPageRightOfLeft(boolean animate) {
        snapToPage(1, animate);
    }

    public void snapToPage(int page, boolean animate) {
        // With two children, 5 becomes 1 and -1 becomes 0. With no children the result is 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        View left = getChildAt(0);
        // This runs on every snap, also when the page already shows.
        if (left instanceof CustomPage) {
            if (page == 0) {
                ((CustomPage) left).animationEntrance();
            } else {
                ((CustomPage) left).closeWeatherLists();
            }
        }
        mCurrentPage = page;
        // Page 1 on a 1080 px wide workspace scrolls to x = 1080.
        int x = page * getWidth();
        if (animate) {
            ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x).setDuration(300).start();
        } else {
            scrollTo(x, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        scrollTo(mCurrentPage * width, 0);
    }
}
