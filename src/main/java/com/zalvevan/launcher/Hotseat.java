package com.zalvevan.launcher;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvevan.launcher.settings.SettingsProvider;

/**
 * The dock at the bottom of the home page. Its background is the colour "hotseat_background_color"
 * or, once one is picked, the image "hotseat_custom_background".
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
        String image = SettingsProvider.getString(getContext(), "hotseat_custom_background", null);
        boolean hasImage = image != null && !image.isEmpty();
        if (hasImage) {
            mHotseatCustomImage.setImageURI(Uri.parse(image));
        }
        setBackgroundTransparent(hasImage);
    }

    public void setBackgroundTransparent(boolean transparent) {
        setBackgroundColor(transparent ? Color.TRANSPARENT
                : SettingsProvider.getInt(getContext(), "hotseat_background_color", 0x4A000000));
    }
}
