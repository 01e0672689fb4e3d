/*
 * Clips a QuickContactBadge to a centred circle. A circular Path is rebuilt whenever the view size
 * changes and is applied around the superclass drawing.
 */
package com.zalvevan.launcher.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.QuickContactBadge;

/**
 * QuickContactBadge drawn inside a circle: the photo (or placeholder) and the badge overlay are
 * clipped to the largest circle that fits the view.
 */
public class RoundedQuickContactBadge extends QuickContactBadge {

    private final Path mClipPath = new Path();

    public RoundedQuickContactBadge(Context context) {
        super(context);
    }

    public RoundedQuickContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedQuickContactBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        // The radius is half the smaller side: a 100x60 view gets a circle centred at (50, 30)
        // with radius 30.
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving first and restoring to that count removes the clip, even if super.onDraw leaves
        // extra saves behind.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
