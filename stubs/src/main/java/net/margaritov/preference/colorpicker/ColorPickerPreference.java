// Stand-in for the colour picker library that no registry serves here: only what the app calls.
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference that picks an ARGB colour with one slider per channel and stores it as an int under
 * its key. The chosen colour goes to the change listener first, as an Integer, and is stored only
 * when the listener accepts it. A swatch in the row shows the current colour.
 */
public class ColorPickerPreference extends DialogPreference {
    private static final int[] CHANNEL_TINTS = {Color.GRAY, Color.RED, Color.GREEN, Color.BLUE};
    private static final int[] CHANNEL_SHIFTS = {24, 16, 8, 0};

    private int mValue = Color.BLACK;
    private int mNewValue;
    /**
     * The alpha slider starts shown and changes only through setAlphaSliderEnabled; the library
     * starts with it hidden and also reads an alphaSlider XML attribute.
     */
    private boolean mAlphaSliderEnabled = true;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    /**
     * Reads a default written as "#aarrggbb" or "#rrggbb".
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is read as a string, so "#aarrggbb" text works, while the library reads it
        // with getColor as a colour value.
        String value = a.getString(index);
        return value == null ? Color.BLACK : convertToColorInt(value);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        mValue = restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue;
        persistInt(mValue);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = view.findViewById(android.R.id.widget_frame);
        if (frame == null) {
            return;
        }
        frame.removeAllViews();
        frame.setVisibility(View.VISIBLE);
        int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
        View swatch = new View(getContext());
        swatch.setBackground(swatchDrawable(mValue));
        frame.addView(swatch, size, size);
    }

    @Override
    protected View onCreateDialogView() {
        mNewValue = getPersistedInt(mValue);
        Context context = getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        final TextView preview = new TextView(context);
        preview.setGravity(Gravity.CENTER);
        preview.setPadding(padding, padding, padding, padding);
        updatePreview(preview);
        layout.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // One slider per channel picks the colour, unlike the library's dialog, which has a
        // saturation-value square with hue and alpha bars.
        for (int i = 0; i < CHANNEL_SHIFTS.length; i++) {
            final int shift = CHANNEL_SHIFTS[i];
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress((mNewValue >>> shift) & 0xff);
            bar.setProgressTintList(ColorStateList.valueOf(CHANNEL_TINTS[i]));
            bar.setThumbTintList(ColorStateList.valueOf(CHANNEL_TINTS[i]));
            bar.setPadding(padding, padding, padding, padding);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mNewValue = (mNewValue & ~(0xff << shift)) | (progress << shift);
                    updatePreview(preview);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Without the alpha slider the colour keeps its current alpha.
            if (shift == 24 && !mAlphaSliderEnabled) {
                bar.setVisibility(View.GONE);
            }
            layout.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return layout;
    }

    private void updatePreview(TextView preview) {
        preview.setText(convertToARGB(mNewValue));
        preview.setBackground(swatchDrawable(mNewValue));
        // Dark text on light colours, light text on dark ones.
        double luminance = 0.299 * Color.red(mNewValue) + 0.587 * Color.green(mNewValue)
                + 0.114 * Color.blue(mNewValue);
        preview.setTextColor(Color.alpha(mNewValue) < 128 || luminance > 140
                ? Color.BLACK : Color.WHITE);
    }

    private GradientDrawable swatchDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(2, Color.GRAY);
        return drawable;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && callChangeListener(mNewValue)) {
            mValue = mNewValue;
            persistInt(mValue);
            notifyChanged();
        }
    }

    public void setAlphaSliderEnabled(boolean enable) {
        mAlphaSliderEnabled = enable;
    }

    /**
     * Shows this colour in the row's swatch and starts the next dialog from it. Nothing is stored
     * and no listener is called.
     */
    public void setNewPreviewColor(int color) {
        mValue = color;
        notifyChanged();
    }

    /**
     * The colour as "#aarrggbb", e.g. 0xff1976d2 gives "#ff1976d2".
     */
    public static String convertToARGB(int color) {
        return String.format("#%08x", color);
    }

    /**
     * Parses "#aarrggbb" or "#rrggbb" (the leading '#' may be left out). Throws
     * IllegalArgumentException for anything else.
     */
    public static int convertToColorInt(String argb) throws IllegalArgumentException {
        return Color.parseColor(argb.startsWith("#") ? argb : "#" + argb);
    }
}
