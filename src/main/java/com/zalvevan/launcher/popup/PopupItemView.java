/*
 * Base view for popup items. It finds the icon view after inflation, keeps mPillRect matching its
 * current size, and offers fixed corner flags and a corner radius for subclasses that draw the
 * rounded background or outline.
 */
package com.zalvevan.launcher.popup;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvevan.launcher.R;
import com.zalvevan.launcher.anim.RoundedRectRevealOutlineProvider;

/**
 * A rounded "pill" item of a popup, with an icon view (id popup_item_icon).
 */
public class PopupItemView extends FrameLayout {

    /** The item's bounds in its own coordinates, kept up to date with its size. */
    protected final Rect mPillRect = new Rect();
    /** Which corners of the pill are rounded, as RoundedRectRevealOutlineProvider flags. */
    protected final int mRoundedCorners = RoundedRectRevealOutlineProvider.ROUNDED_TOP_CORNERS
            | RoundedRectRevealOutlineProvider.ROUNDED_BOTTOM_CORNERS;
    protected View mIconView;

    public PopupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIconView = findViewById(R.id.popup_item_icon);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Updated on every size change, so the rect is empty until the first layout.
        mPillRect.set(0, 0, w, h);
    }

    /** The corner radius of the item's background. */
    protected float getBackgroundRadius() {
        // Read from resources on every call, as whole pixels returned as a float.
        return getResources().getDimensionPixelSize(R.dimen.bg_popup_item_radius);
    }
}
