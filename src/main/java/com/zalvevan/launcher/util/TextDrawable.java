/*
 * ShapeDrawable with an oval shape whose fill comes from the base paint. A second paint draws the
 * text on top in draw. Instances come from Builder.buildRound.
 */
package com.zalvevan.launcher.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * Letter avatar: a filled circle in one colour with white text centred on it. The text is half
 * as tall as the smaller side of the bounds.
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String mText;

    private TextDrawable(String text, int color) {
        super(new OvalShape());
        getPaint().setColor(color);
        mText = text;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // Recomputed on each draw from the current bounds: 96x64 bounds give a text size of 32.
        mTextPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // Centre the text vertically on its ascent/descent box.
        float y = r.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText, r.exactCenterX(), y, mTextPaint);
    }

    public static class Builder {

        /**
         * @param text  usually one letter
         * @param color ARGB fill colour of the circle
         */
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color);
        }
    }
}
