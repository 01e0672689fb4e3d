/*
 * Edits one stored int through a dialog. The constructor reads the range from the styleable
 * attributes. onSetInitialValue loads the stored or default number through setValue.
 * onCreateDialogView builds a centred NumberPicker set to the stored number, and onDialogClosed
 * passes an OK result to the change listener before setValue stores it. mValue mirrors the last
 * stored number and is the fallback whenever nothing is stored yet.
 */
package com.zalvevan.launcher.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.zalvevan.launcher.R;

/**
 * Picks a whole number between the minValue and maxValue attributes and stores it as an int under
 * the row's key. The summary shows the current number.
 */
public class NumberPickerPreference extends DialogPreference {
    private final int mMin;
    private final int mMax;
    private int mValue;
    private NumberPicker mPicker;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
        // The range is 0 to 10 when the attributes are missing.
        mMin = a.getInt(R.styleable.NumberPickerPreference_minValue, 0);
        mMax = a.getInt(R.styleable.NumberPickerPreference_maxValue, 10);
        a.recycle();
        // Until onSetInitialValue runs, the minimum is the fallback that getPersistedInt returns
        // when no int is stored.
        mValue = mMin;
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The android:defaultValue is read as an int, with the minimum when the entry has no
        // value.
        return a.getInt(index, mMin);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Both branches go through setValue, so the number is written back and the summary shows
        // it from the start.
        setValue(restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue);
    }

    @Override
    protected View onCreateDialogView() {
        mPicker = new NumberPicker(getContext());
        mPicker.setMinValue(mMin);
        mPicker.setMaxValue(mMax);
        // The picker opens at the stored number, falling back to mValue.
        mPicker.setValue(getPersistedInt(mValue));
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(mPicker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Takes a number still being typed into the picker.
            mPicker.clearFocus();
            int value = mPicker.getValue();
            // A listener that returns false vetoes the change, so nothing is stored and the
            // summary keeps the old number.
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    private void setValue(int value) {
        mValue = value;
        persistInt(value);
        setSummary(String.valueOf(value));
    }
}
