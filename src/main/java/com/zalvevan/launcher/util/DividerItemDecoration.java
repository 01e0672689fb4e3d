/*
 * Decorates a RecyclerView that uses a linear layout manager with divider lines. getItemOffsets
 * reserves a gap the size of the divider drawable after every item except the one at the last
 * adapter position. onDraw then paints the drawable into that same gap for each attached child, so
 * the two methods must agree on orientation and size.
 */
package com.zalvevan.launcher.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvevan.launcher.R;

/**
 * Draws R.drawable.item_divider between the items of a linear list: a vertical line after each
 * item but the last in a HORIZONTAL list, a horizontal line below it in a VERTICAL one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    /**
     * Compared only with HORIZONTAL; any other value is drawn as a vertical list.
     */
    private final int mOrientation;

    /**
     * @param orientation LinearLayoutManager.HORIZONTAL or LinearLayoutManager.VERTICAL
     */
    public DividerItemDecoration(Context context, int orientation) {
        mDivider = context.getDrawable(R.drawable.item_divider);
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                // Starts past the right margin and includes the child's translation, so the line
                // follows items that are animating. It spans the parent's height inside its
                // padding.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop(),
                        left + mDivider.getIntrinsicWidth(),
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                mDivider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(),
                        top + mDivider.getIntrinsicHeight());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        if (isLast(view, parent, state)) {
            // No gap after the last item, so the list does not end with empty divider space.
            outRect.setEmpty();
        } else if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }

    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // When the adapter is empty, getItemCount() - 1 is -1, the same value as
        // RecyclerView.NO_POSITION, so a child still being removed counts as last.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }
}
