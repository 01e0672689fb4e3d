package com.zalvevan.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvevan.launcher.badge.BadgeRenderer;
import com.zalvevan.launcher.notification.NotificationListener;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.util.ThemeHelper;

/**
 * An app icon with its label below, tagged with the item it shows. A dot in the icon's corner
 * tells that the app has notifications: in "badge_color", and with style "Dots with count" holding
 * their number in "badge_text_color" (the defaults of the Notifications and icons screen).
 */
public class BubbleTextView extends TextView {
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBadgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowCount;
    private int mBadgeCount;
    private int mIconSize;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBadgeTextPaint.setTextAlign(Paint.Align.CENTER);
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
        mBadgeCount = NotificationListener.getNotificationCount(info);
        mBadgePaint.setColor(SettingsProvider.getInt(getContext(), "badge_color", ThemeHelper.CYANIDE_BLUE));
        mBadgeTextPaint.setColor(SettingsProvider.getInt(getContext(), "badge_text_color",
                Color.BLACK));
        mShowCount = SettingsProvider.getListValue(getContext(), "badge_style", 0)
                == BadgeRenderer.BADGE_STYLE_DOTS_WITH_COUNT;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBadgeCount > 0) {
            // A count needs a larger dot to be read.
            float radius = mIconSize / (mShowCount ? 5f : 8f);
            float x = (getWidth() + mIconSize) / 2f - radius;
            float y = getPaddingTop() + radius;
            canvas.drawCircle(x, y, radius, mBadgePaint);
            if (mShowCount) {
                mBadgeTextPaint.setTextSize(radius * 1.4f);
                canvas.drawText(String.valueOf(mBadgeCount), x,
                        y - (mBadgeTextPaint.ascent() + mBadgeTextPaint.descent()) / 2,
                        mBadgeTextPaint);
            }
        }
    }
}
