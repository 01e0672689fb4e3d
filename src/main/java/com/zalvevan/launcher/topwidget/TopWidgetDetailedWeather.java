/*
 * Shows a five-day weather forecast inside the top widget and keeps it current. onFinishInflate
 * loads the saved weather data, looks up the fifteen slot views and makes a click on the
 * current-weather line collapse the detailed view through the top widget. Once attached to a
 * window, the view listens for a local weather-update broadcast and for preference changes. Each
 * broadcast reloads the saved data and refills every slot through updateWeatherData, while changes
 * to the text-color preferences only reapply colors through setTextColors. overlay and shadow
 * render an icon into a bitmap and put a blurred shadow behind it.
 */
package com.zalvevan.launcher.topwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.util.WeatherDaysAdapter;
import com.zalvevan.launcher.weather.WeatherInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TopWidgetDetailedWeather extends FrameLayout implements SharedPreferences.OnSharedPreferenceChangeListener {

    static final String TAG = "DetailedWeatherView";
    static final boolean DEBUG = false;

    /**
     * Parent widget, set through setTopWidgetView. It must be set before the current-weather line
     * is clicked, because the click handler calls it without a null check.
     */
    private TopWidgetView mTopWidget;

    private View mWeatherLine;
    /**
     * Assigned in onFinishInflate, so it is null if the view is attached before inflation
     * finishes; the attach and detach hooks check for that.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Both the adapter and the list below are rebuilt on every call to updateWeatherData that
     * receives data.
     */
    private WeatherDaysAdapter mWeatherAdapter;
    private ArrayList<WeatherInfo.DayForecast> mWeatherDays;

    /**
     * Loaded from settings in onFinishInflate and reloaded by each weather broadcast.
     * updateWeatherData uses it to look up the icons for forecast slots 1 to 4.
     */
    private WeatherInfo mWeatherInfo;

    /**
     * Slot N of each of these three groups shows forecast day N, where 0 is today. Each group has
     * five views, matching the fixed five-day layout.
     */
    private ImageView mForecastImage0, mForecastImage1, mForecastImage2, mForecastImage3, mForecastImage4;
    private TextView mForecastTempText0, mForecastTempText1, mForecastTempText2, mForecastTempText3, mForecastTempText4;
    private TextView mForecastText0, mForecastText1, mForecastText2, mForecastText3, mForecastText4;

    private GradientDrawable gradientDrawable;

    public TopWidgetDetailedWeather(Context context) {
        this(context, null);
    }

    public TopWidgetDetailedWeather(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopWidgetDetailedWeather(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTopWidgetView(TopWidgetView topWidget) {
        mTopWidget = topWidget;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Loads saved data so that the icon lookups in updateWeatherData have an object to use
        // before the first broadcast arrives.
        mWeatherInfo = SettingsProvider.getWeatherData(getContext());

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());

        mForecastImage0 = findViewById(R.id.forecast_image_0);
        mForecastImage1 = findViewById(R.id.forecast_image_1);
        mForecastImage2 = findViewById(R.id.forecast_image_2);
        mForecastImage3 = findViewById(R.id.forecast_image_3);
        mForecastImage4 = findViewById(R.id.forecast_image_4);

        mForecastText0 = findViewById(R.id.forecast_text_0);
        mForecastText1 = findViewById(R.id.forecast_text_1);
        mForecastText2 = findViewById(R.id.forecast_text_2);
        mForecastText3 = findViewById(R.id.forecast_text_3);
        mForecastText4 = findViewById(R.id.forecast_text_4);

        mForecastTempText0 = findViewById(R.id.forecast_temp_text_0);
        mForecastTempText1 = findViewById(R.id.forecast_temp_text_1);
        mForecastTempText2 = findViewById(R.id.forecast_temp_text_2);
        mForecastTempText3 = findViewById(R.id.forecast_temp_text_3);
        mForecastTempText4 = findViewById(R.id.forecast_temp_text_4);

        // Tapping the current-weather line asks the top widget to hide this detailed view.
        mWeatherLine = findViewById(R.id.current_weather);
        mWeatherLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTopWidget.showDetailedWeather(false);
            }
        });
    }

    /**
     * Fills the five forecast slots from w, and does nothing when w is null. w must hold at least
     * five forecasts, because indexes 0 to 4 are read without a bounds check. onFinishInflate must
     * already have run so that the slot views exist.
     */
    public void updateWeatherData(WeatherInfo w) {
        int color = SettingsProvider.getInt(getContext(), "top_card_text_color", 0xffffffff);
        int style = SettingsProvider.getListValue(getContext(), "top_card_weather_image_style", 0);
        int iconColor = SettingsProvider.getInt(getContext(), "top_card_image_color", 0xffffffff);

        if (w != null) {
            mWeatherLine.setVisibility(View.VISIBLE);

            // Set date/day labels for the forecast
            SimpleDateFormat sdf = new SimpleDateFormat("EE");
            Calendar cal = Calendar.getInstance();
            String day = sdf.format(new Date(cal.getTimeInMillis()));

            mWeatherDays = w.getForecasts();
            mWeatherAdapter = new WeatherDaysAdapter(getContext(), mWeatherDays);

            // Placeholder icon that day 0 keeps when the style is neither 0 nor 1.
            Drawable d = getResources().getDrawable(R.drawable.weather_na).mutate();

            // Style 0 picks icon set 0 and tints it with the icon-color preference; style 1 uses
            // icon set 1 untinted. mutate() gives the drawable its own state, so the tint does not
            // spread to other users of the same resource.
            if (style == 0) {
                d = w.getConditionIcon(0, w.getConditionCode()).mutate();
                d.setTint(iconColor);
            } else if (style == 1) {
                d = w.getConditionIcon(1, w.getConditionCode()).mutate();
            }

            mForecastImage0.setImageDrawable(d);
            // Shows the high and the low with a bar between them, for example "24° | 15°" if the
            // forecast formats them that way.
            mForecastTempText0.setText(w.getForecasts().get(0).getFormattedHigh() + " | " + w.getForecasts().get(0).getFormattedLow());
            mForecastText0.setText(day);
            // These colors are only provisional, because setTextColors at the end of the method
            // may replace them with white.
            mForecastTempText0.setTextColor(color);
            mForecastTempText0.setTypeface(Launcher.mFontStyle);
            mForecastText0.setTextColor(color);
            mForecastText0.setTypeface(Launcher.mFontStyle);

            cal.add(Calendar.DATE, 1);
            day = sdf.format(new Date(cal.getTimeInMillis()));

            if (style == 0) {
                // Later days take the icon from the forecast entry's own condition code instead of
                // the current condition code used for day 0.
                d = mWeatherInfo.getConditionIcon(0, w.getForecasts().get(1).getConditionCode()).mutate();
                d.setTint(iconColor);
            } else if (style == 1) {
                d = mWeatherInfo.getConditionIcon(1, w.getForecasts().get(1).getConditionCode()).mutate();
            }

            mForecastImage1.setImageDrawable(d);
            mForecastTempText1.setText(w.getForecasts().get(1).getFormattedHigh() + " | " + w.getForecasts().get(1).getFormattedLow());
            mForecastText1.setText(day);
            mForecastTempText1.setTextColor(color);
            mForecastTempText1.setTypeface(Launcher.mFontStyle);
            mForecastText1.setTextColor(color);
            mForecastText1.setTypeface(Launcher.mFontStyle);

            cal.add(Calendar.DATE, 1);
            day = sdf.format(new Date(cal.getTimeInMillis()));

            if (style == 0) {
                d = mWeatherInfo.getConditionIcon(0, w.getForecasts().get(2).getConditionCode()).mutate();
                d.setTint(iconColor);
            } else if (style == 1) {
                d = mWeatherInfo.getConditionIcon(1, w.getForecasts().get(2).getConditionCode()).mutate();
            }

            mForecastImage2.setImageDrawable(d);
            mForecastTempText2.setText(w.getForecasts().get(2).getFormattedHigh() + " | " + w.getForecasts().get(2).getFormattedLow());
            mForecastText2.setText(day);
            mForecastTempText2.setTextColor(color);
            mForecastTempText2.setTypeface(Launcher.mFontStyle);
            mForecastText2.setTextColor(color);
            mForecastText2.setTypeface(Launcher.mFontStyle);

            cal.add(Calendar.DATE, 1);
            day = sdf.format(new Date(cal.getTimeInMillis()));

            if (style == 0) {
                d = mWeatherInfo.getConditionIcon(0, w.getForecasts().get(3).getConditionCode()).mutate();
                d.setTint(iconColor);
            } else if (style == 1) {
                d = mWeatherInfo.getConditionIcon(1, w.getForecasts().get(3).getConditionCode()).mutate();
            }

            mForecastImage3.setImageDrawable(d);
            mForecastTempText3.setText(w.getForecasts().get(3).getFormattedHigh() + " | " + w.getForecasts().get(3).getFormattedLow());
            mForecastText3.setText(day);
            mForecastTempText3.setTextColor(color);
            mForecastTempText3.setTypeface(Launcher.mFontStyle);
            mForecastText3.setTextColor(color);
            mForecastText3.setTypeface(Launcher.mFontStyle);

            cal.add(Calendar.DATE, 1);
            day = sdf.format(new Date(cal.getTimeInMillis()));

            if (style == 0) {
                d = mWeatherInfo.getConditionIcon(0, w.getForecasts().get(4).getConditionCode()).mutate();
                d.setTint(iconColor);
            } else if (style == 1) {
                d = mWeatherInfo.getConditionIcon(1, w.getForecasts().get(4).getConditionCode()).mutate();
            }

            mForecastImage4.setImageDrawable(d);
            mForecastTempText4.setText(w.getForecasts().get(4).getFormattedHigh() + " | " + w.getForecasts().get(4).getFormattedLow());
            mForecastText4.setText(day);
            mForecastTempText4.setTextColor(color);
            mForecastTempText4.setTypeface(Launcher.mFontStyle);
            mForecastText4.setTextColor(color);
            mForecastText4.setTypeface(Launcher.mFontStyle);

            // Run last so that the custom-colors flag decides the final text color of all ten
            // labels.
            setTextColors();
        }
    }

    /**
     * Uses the stored text color when CyanideLauncher.mWidgetUseCustomColors is set and plain
     * white otherwise. It touches only the text views, so the slots must already be bound by
     * onFinishInflate.
     */
    private void setTextColors() {
        int textColor = SettingsProvider.getInt(getContext(), "top_card_text_color", 0xffffffff);        //default is white

        if (CyanideLauncher.mWidgetUseCustomColors) {
            mForecastTempText0.setTextColor(textColor);
            mForecastText0.setTextColor(textColor);
            mForecastTempText1.setTextColor(textColor);
            mForecastText1.setTextColor(textColor);
            mForecastTempText2.setTextColor(textColor);
            mForecastText2.setTextColor(textColor);
            mForecastTempText3.setTextColor(textColor);
            mForecastText3.setTextColor(textColor);
            mForecastTempText4.setTextColor(textColor);
            mForecastText4.setTextColor(textColor);
        } else {
            mForecastTempText0.setTextColor(Color.WHITE);
            mForecastText0.setTextColor(Color.WHITE);
            mForecastTempText1.setTextColor(Color.WHITE);
            mForecastText1.setTextColor(Color.WHITE);
            mForecastTempText2.setTextColor(Color.WHITE);
            mForecastText2.setTextColor(Color.WHITE);
            mForecastTempText3.setTextColor(Color.WHITE);
            mForecastText3.setTextColor(Color.WHITE);
            mForecastTempText4.setTextColor(Color.WHITE);
            mForecastText4.setTextColor(Color.WHITE);
        }
    }

    /**
     * Tints with getTintColor, which is always opaque white. mutate() keeps the tint off other
     * drawables that share the same state.
     */
    private Drawable applyTint(Drawable icon) {
        Drawable wrapped = icon.mutate();
        wrapped.setTint(getTintColor());
        return wrapped;
    }

    /**
     * Draws image into a bitmap that is 14 dp taller than the image. At a density of 2.0 the strip
     * is 28 px, so an icon 96 px high gives a 124 px bitmap. It then returns that bitmap with a
     * shadow. Vector images are tinted first.
     */
    private Drawable overlay(Resources r, Drawable image, String label1, String label2) {

        if (image instanceof VectorDrawable) {
            image = applyTint(image);
        }

        Canvas canvas = new Canvas();

        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.FILTER_BITMAP_FLAG));

        float density = r.getDisplayMetrics().density;

        // 14 dp converted to pixels and rounded to the nearest whole pixel.
        final int labelStripHeight = Math.round(14 * density);

        int width = image.getIntrinsicWidth();
        int height = image.getIntrinsicHeight();

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Typeface tf = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        textPaint.setTypeface(tf);
        textPaint.setColor(getTintColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        // 12 sp converted to pixels, so the size follows the user's font scale as well as the
        // screen density.
        int textSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                12,
                r.getDisplayMetrics()
        );
        textPaint.setTextSize(textSize);

        // The width and height come from the drawable's intrinsic size. Bitmap.createBitmap throws
        // if either is zero or less, which is what a drawable with no intrinsic size reports.
        final Bitmap bmp = Bitmap.createBitmap(width, height + labelStripHeight,
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bmp);

        image.setBounds(0, 0, width, height);
        image.draw(canvas);

        return shadow(r, bmp);
    }

    private int getTintColor() {
        return 0xffffffff;
    }

    /**
     * Builds a shadow from the alpha channel of b, blurred outward by a radius of 5 px, and draws
     * b over it. The result keeps b's size, so any shadow that falls beyond b's edges is cut off.
     */
    public static BitmapDrawable shadow(Resources r, Bitmap b) {

        Canvas canvas = new Canvas();

        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.FILTER_BITMAP_FLAG));

        //First, generate the blurred alpha mask

        BlurMaskFilter blurFilter = new BlurMaskFilter(
                5, BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setColor(r.getColor(R.color.cardview_shadow_start_color));
        shadowPaint.setMaskFilter(blurFilter);

        int[] offsetXY = new int[2];
        // extractAlpha fills offsetXY with where the mask should be drawn relative to b. The
        // values are negative when the blur spreads past b's edges.
        Bitmap b2 = b.extractAlpha(shadowPaint, offsetXY);

        //Then, draw the original image over the mask

        // Create an empty bitmap the same size as original
        Bitmap bmResult = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);

        // Draw into bmResult
        canvas.setBitmap(bmResult);

        // The shadow is drawn before the original so that the original stays on top.
        canvas.drawBitmap(b2, offsetXY[0], offsetXY[1], null);

        canvas.drawBitmap(b, 0, 0, null);

        return new BitmapDrawable(r, bmResult);
    }


    /*

    Weather Receiver

     */

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The preference listener and the broadcast receiver are registered here and released in
        // onDetachedFromWindow, so updates arrive only while the view is on screen.
        SettingsProvider.get(getContext()).registerOnSharedPreferenceChangeListener(this);
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.registerReceiver(mWeatherReceiver, new IntentFilter("com.zalvevan.launcher.weather.WEATHER_DATA_UPDATE"));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingsProvider.get(getContext()).unregisterOnSharedPreferenceChangeListener(this);
        if (mLocalBroadcastManager != null && mWeatherReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mWeatherReceiver);
        }
    }

    /**
     * Reloads the saved weather data instead of reading the intent, then redraws every slot from
     * it.
     */
    private BroadcastReceiver mWeatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mWeatherInfo = SettingsProvider.getWeatherData(context);
            updateWeatherData(mWeatherInfo);
        }
    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null) return; // the settings file was cleared
        switch (key) {

            // The four background-color keys fall through to the text-color case, so changing any
            // of them also reapplies the text colors.
            case "top_widget_card_solid_background_color":
            case "top_widget_card_start_background_color":
            case "top_widget_card_center_background_color":
            case "top_widget_card_end_background_color":

            case "top_card_use_custom_colors":
            case "top_card_text_color":
                setTextColors();
                break;

            default:
                // Do nothing
        }
    }

    /** Sets the card gradient's direction from the stored angle, as the top widget does. */
    public void updateGradientOrientation() {
        if (gradientDrawable != null) gradientDrawable.setOrientation(TopWidgetView.getGradientOrientation(
                getContext(), "top_widget_card_background_gradient_orientation"));
    }
}
