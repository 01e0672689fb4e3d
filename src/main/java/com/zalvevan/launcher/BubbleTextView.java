package com.zalvevan.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvevan.launcher.notification.NotificationListener;

/**
 * An app icon with its label below, tagged with the item it shows. A dot in the icon's corner
 * tells that the app has notifications.
 */
public class BubbleTextView extends TextView {
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mHasBadge;
    private int mIconSize;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBadgePaint.setColor(Color.RED);
    }

    public void applyFromShortcutInfo(ShortcutInfo info) {
        Launcher launcher = Launcher.getLauncher(getContext());
        mIconSize = launcher.getDeviceProfile().iconSizePx;
        Drawable icon = new BitmapDrawable(getResources(), info.iconBitmap);
        icon.setBounds(0, 0, mIconSize, mIconSize);
        setCompoundDrawables(null, icon, null, null);
        setText(info.title);
        setContentDescription(info.title);
        setTag(info);
        applyBadgeState(info, false);
    }

    public void setTextVisibility(boolean visible) {
        setTextColor(visible ? getTextColors().withAlpha(255) : getTextColors().withAlpha(0));
    }

    public void applyBadgeState(ItemInfo info, boolean animate) {
        mHasBadge = NotificationListener.getNotificationCount(info) > 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHasBadge) {
            float radius = mIconSize / 8f;
            canvas.drawCircle((getWidth() + mIconSize) / 2f - radius,
                    getPaddingTop() + radius, radius, mBadgePaint);
        }
    }
}
