package com.zalvevan.launcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.topwidget.BackgroundColorHelper;
import com.zalvevan.launcher.topwidget.TopWidgetView;

/**
 * The dock at the bottom of the home page, shown while "home_show_dock" is on. Its background
 * follows "hotseat_background_style": 0 the colour "hotseat_background_color", 1 the image
 * "hotseat_custom_background", 2 the gradient of the "hotseat_*_background_color" keys, 3 none.
 */
public class Hotseat extends FrameLayout {
    public ImageView mHotseatCustomImage;

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHotseatCustomImage = findViewById(R.id.hotseat_custom_image);
        updateBackground();
    }

    /** Reads the dock's settings again; the launcher calls it when one of them changes. */
    public void updateBackground() {
        setVisibility(SettingsProvider.getBoolean(getContext(), "home_show_dock", true)
                ? VISIBLE : GONE);
        int style = SettingsProvider.getListValue(getContext(), "hotseat_background_style", 0);
        String image = SettingsProvider.getString(getContext(), "hotseat_custom_background", null);
        boolean hasImage = style == 1 && image != null && !image.isEmpty();
        mHotseatCustomImage.setImageURI(hasImage ? Uri.parse(image) : null);
        if (style == 2) {
            setBackground(new GradientDrawable(TopWidgetView.getGradientOrientation(getContext(),
                    "hotseat_background_gradient_orientation"),
                    BackgroundColorHelper.getBackgroundColors(getContext(), "hotseat")));
        } else {
            setBackgroundTransparent(style != 0);
        }
    }

    public void setBackgroundTransparent(boolean transparent) {
        setBackgroundColor(transparent ? Color.TRANSPARENT
                : SettingsProvider.getInt(getContext(), "hotseat_background_color", 0x4A000000));
    }
}
