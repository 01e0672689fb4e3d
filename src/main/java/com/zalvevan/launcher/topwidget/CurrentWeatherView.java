/*
 * Shows the launcher top widget's weather card: today's date, a clock, the city, the current
 * temperature and condition icon, and a three-day strip built from forecast entries 1 to 3.
 * onFinishInflate binds the child views and click handlers and reads the cached WeatherInfo from
 * SettingsProvider. onAttachedToWindow registers a preference listener and a local
 * WEATHER_DATA_UPDATE receiver, then renders through setupCurrentWeather. Pull-to-refresh and
 * empty-view taps start WeatherService through WeatherRefresh, and the broadcast re-renders
 * through resetWeatherText. mWeatherInfo and the four icon drawables are shared by rendering,
 * tinting and click handlers, so icons must be assigned before they are tinted.
 */
package com.zalvevan.launcher.topwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.AsyncTask;
import android.provider.AlarmClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.zalvevan.launcher.CyanideActivity;
import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.util.Themes;
import com.zalvevan.launcher.weather.WeatherActivity;
import com.zalvevan.launcher.weather.WeatherInfo;
import com.zalvevan.launcher.weather.WeatherService;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class CurrentWeatherView extends RelativeLayout implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener {

    /**
     * Icon for current conditions; it stays null until weather data has been rendered, and
     * updateIconColor uses that null as its "nothing loaded yet" guard.
     */
    private Drawable dCurrent;
    private TextView mCurrentPlace;
    private TextView mCurrentTemp;
    private TextClock mCurrentTime;
    private TextView mDayOneDayText;

    private LinearLayout mDayOneLayout;

    private TextView mDayOneTempText;
    private TextView mDayThreeDayText;

    private LinearLayout mDayThreeLayout;

    private TextView mDayThreeTempText;
    private TextView mDayTwoDayText;

    private LinearLayout mDayTwoLayout;

    private TextView mDayTwoTempText;

    private View mCurrentView, mEmptyView;
    private TextView mTodayText;
    private ImageView mEmptyViewImage;


    /**
     * Snapshot taken once in onFinishInflate; the empty-view click handler uses it to choose
     * between refreshing and opening WeatherActivity.
     */
    private boolean weatherEnabled = false;

    /**
     * Latest weather data read from SettingsProvider, or null when none is stored; it is reloaded
     * only in onFinishInflate and resetWeatherText.
     */
    private WeatherInfo mWeatherInfo;
    private ImageView mCurrentWeatherIcon;
    private TopWidgetView mTopWidget;
    private TopWidgetDetailedWeather mDetailedWeatherView;
    private SwipeRefreshLayout mWeatherSwipeRefresh;
    /**
     * Runs on each local WEATHER_DATA_UPDATE broadcast: reloads and redraws from stored data, then
     * stops the pull-to-refresh spinner that WeatherRefresh started.
     */
    private BroadcastReceiver mWeatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetWeatherText();
            mWeatherSwipeRefresh.setRefreshing(false);
        }
    };
    /**
     * Forecast icons for entries 1, 2 and 3; they are always reassigned in the same pass as
     * dCurrent.
     */
    private Drawable dOne, dTwo, dThree;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ImageView mDayOneImage, mDayTwoImage, mDayThreeImage;

    public CurrentWeatherView(Context context) {
        this(context, null);
    }

    public CurrentWeatherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only chains to RelativeLayout, because the children do not exist yet during construction;
     * every lookup waits for onFinishInflate.
     */
    public CurrentWeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The date and today-text taps call this view's top widget with no null check, so this setter
     * has to run before those views can be tapped.
     */
    public void setTopWidgetView(TopWidgetView topWidget) {
        mTopWidget = topWidget;
    }

    public void setDetailedWeather(TopWidgetDetailedWeather topWidgetDetailedWeather) {
        mDetailedWeatherView = topWidgetDetailedWeather;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read only here, so a later change to this setting reaches this view only when it is
        // inflated again.
        weatherEnabled = SettingsProvider.isEnabled(getContext());
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        mWeatherInfo = SettingsProvider.getWeatherData(getContext());
        mWeatherSwipeRefresh = findViewById(R.id.weather_swipe_refresh);
        // Eight colors are given, so the spinner cycles green, blue, red and cyan twice per round;
        // the transparent background leaves only the arc visible.
        mWeatherSwipeRefresh.setColorSchemeColors(Color.GREEN, Color.BLUE, Color.RED, Color.CYAN,
                Color.GREEN, Color.BLUE, Color.RED, Color.CYAN);
        mWeatherSwipeRefresh.setProgressBackgroundColorSchemeColor(
                getContext().getResources().getColor(android.R.color.transparent));
        mWeatherSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sets the spinner explicitly; it is cleared by mWeatherReceiver, by
                // setupCurrentWeather when data exists, or not at all if no broadcast arrives.
                mWeatherSwipeRefresh.setRefreshing(true);
                new WeatherRefresh().execute();
            }
        });


        TextView emptyDate = findViewById(R.id.empty_date);
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE;
        long today = System.currentTimeMillis();
        // Today's timestamp is passed as both ends of the range with weekday and date flags, so a
        // single day is formatted; this label is set only once, at inflation.
        emptyDate.setText(CalendarEventModel.formatDateRange(getContext(), today, today, flags));
        emptyDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mTopWidget.showCalendarView(true);
            }
        });

        mCurrentView = findViewById(R.id.current_view);
        mCurrentTemp = findViewById(R.id.current_temp);
        mCurrentTime = findViewById(R.id.current_time);

        mTodayText = findViewById(R.id.today_text);
        mTodayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mTopWidget.showCalendarView(true);
            }
        });

        mCurrentPlace = findViewById(R.id.current_place);
        mCurrentPlace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), WeatherActivity.class));
            }
        });

        mEmptyView = findViewById(android.R.id.empty);
        mEmptyViewImage = findViewById(R.id.empty_weather_image);

        mCurrentWeatherIcon = findViewById(R.id.widget_current_weather_icon);
        mCurrentWeatherIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CyanideActivity.class);
                intent.setAction("TopWidget");
                getContext().startActivity(intent);
            }
        });

        mDayOneLayout = findViewById(R.id.day_one_layout);
        mDayTwoLayout = findViewById(R.id.day_two_layout);
        mDayThreeLayout = findViewById(R.id.day_three_layout);
        // The three forecast layouts are the only views using this class's own onClick, which
        // compares against them by id.
        mDayOneLayout.setOnClickListener(this);
        mDayTwoLayout.setOnClickListener(this);
        mDayThreeLayout.setOnClickListener(this);

        mDayOneImage = findViewById(R.id.day_one_image);
        mDayOneTempText = findViewById(R.id.day_one_temp_text);
        mDayOneDayText = findViewById(R.id.day_one_day_text);

        mDayTwoImage = findViewById(R.id.day_two_image);
        mDayTwoTempText = findViewById(R.id.day_two_temp_text);
        mDayTwoDayText = findViewById(R.id.day_two_day_text);

        mDayThreeImage = findViewById(R.id.day_three_image);
        mDayThreeTempText = findViewById(R.id.day_three_temp_text);
        mDayThreeDayText = findViewById(R.id.day_three_day_text);


        // With weather enabled and data present, a tap refreshes in place; otherwise it opens
        // WeatherActivity through the launcher's startActivitySafely.
        mEmptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weatherEnabled && mWeatherInfo != null) {
                    new WeatherRefresh().execute();
                } else {
                    Launcher launcher = Launcher.getLauncher(getContext());
                    Intent intent = new Intent(getContext(), WeatherActivity.class);
                    launcher.startActivitySafely(null, intent, null);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detailed view opens only when data and both collaborators are present;
                // before setTopWidgetView and setDetailedWeather, a tap on the card does nothing.
                if (mWeatherInfo != null && mTopWidget != null && mDetailedWeatherView != null) {
                    mDetailedWeatherView.updateWeatherData(mWeatherInfo);
                    mTopWidget.showDetailedWeather(true);
                }
            }
        });

        mCurrentTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
            }
        });

        mCurrentTime.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getContext().startActivity(new Intent(AlarmClock.ACTION_SET_ALARM));
                return true;
            }
        });

        // Runs last because it writes to the temperature and forecast text views bound above.
        updateTextSize();

    }


    private void updateTextSize() {

        // Row count of the home grid, defaulting to 5. For example, 6 rows give a 22sp temperature
        // and 12sp forecast labels, and 4 rows give 36sp and 16sp.
        int numRows = SettingsProvider.getCellCountY(getContext(), "homescreen_grid", 5);
        // The branches cover every integer: up to 4, exactly 5, exactly 6, and 7 or more.
        if (numRows <= 4) {
            mCurrentTemp.setTextSize(36f);
        } else if (numRows == 5) {
            mCurrentTemp.setTextSize(32f);
        } else if (numRows == 6) {
            mCurrentTemp.setTextSize(22f);
        } else if (numRows >= 7) {
            mCurrentTemp.setTextSize(14f);
        }
        // Forecast labels have only two sizes: 16sp up to 5 rows and 12sp from 6 rows up.
        if (numRows <= 5) {
            mDayOneTempText.setTextSize(16f);
            mDayOneDayText.setTextSize(16f);
            mDayTwoDayText.setTextSize(16f);
            mDayTwoTempText.setTextSize(16f);
            mDayThreeDayText.setTextSize(16f);
            mDayThreeTempText.setTextSize(16f);
        } else if (numRows >= 6) {
            mDayOneDayText.setTextSize(12f);
            mDayOneTempText.setTextSize(12f);
            mDayTwoDayText.setTextSize(12f);
            mDayTwoTempText.setTextSize(12f);
            mDayThreeDayText.setTextSize(12f);
            mDayThreeTempText.setTextSize(12f);
        }

    }

    private void setupCurrentWeather() {

        // Style 0 or another list value chooses which icon set getConditionIcon returns; only
        // style 0 icons are tinted later.
        int weatherIconType = SettingsProvider.getListValue(getContext(),
                "top_card_weather_image_style", 0);
        TimeZone myTimezone = TimeZone.getDefault();
        // Starts from now in the default time zone; each add moves one day on, so on a Friday the
        // three labels read the short names for Saturday, Sunday and Monday.
        Calendar calendar = new GregorianCalendar(myTimezone);
        calendar.add(Calendar.DATE, 1);
        mDayOneDayText.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
        calendar.add(Calendar.DATE, 1);
        mDayTwoDayText.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
        calendar.add(Calendar.DATE, 1);
        mDayThreeDayText.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));


        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE;
        long today = System.currentTimeMillis();
        mTodayText.setText(CalendarEventModel.formatDateRange(getContext(), today, today, flags));

        // Without stored data the forecast and current views are replaced by the empty view
        // through setErrorView.
        if (mWeatherInfo != null) {

            mEmptyView.setVisibility(GONE);
            mCurrentView.setVisibility(VISIBLE);
            mWeatherSwipeRefresh.setRefreshing(false);

            if (weatherIconType == 0) {
                // mutate gives this drawable its own state, so the later setTint does not change
                // other users of the same icon resource.
                dCurrent = mWeatherInfo.getConditionIcon(0, mWeatherInfo.getConditionCode()).mutate();
            } else {
                dCurrent = mWeatherInfo.getConditionIcon(1, mWeatherInfo.getConditionCode()).mutate();
            }
            mCurrentPlace.setText(mWeatherInfo.getCity());
            mCurrentTemp.setText(mWeatherInfo.getFormattedTemperature());
            mCurrentWeatherIcon.setImageDrawable(dCurrent);

            if (weatherIconType == 0) {
                // Reads forecast entries 1 to 3 to match the three day labels above, so the
                // forecast list needs at least four entries or get throws
                // IndexOutOfBoundsException.
                dOne = mWeatherInfo.getConditionIcon(0, mWeatherInfo.getForecasts().get(1).getConditionCode()).mutate();
                dTwo = mWeatherInfo.getConditionIcon(0, mWeatherInfo.getForecasts().get(2).getConditionCode()).mutate();
                dThree = mWeatherInfo.getConditionIcon(0, mWeatherInfo.getForecasts().get(3).getConditionCode()).mutate();
            } else {
                dOne = mWeatherInfo.getConditionIcon(1, mWeatherInfo.getForecasts().get(1).getConditionCode()).mutate();
                dTwo = mWeatherInfo.getConditionIcon(1, mWeatherInfo.getForecasts().get(2).getConditionCode()).mutate();
                dThree = mWeatherInfo.getConditionIcon(1, mWeatherInfo.getForecasts().get(3).getConditionCode()).mutate();
            }


            mDayOneImage.setImageDrawable(dOne);
            mDayTwoImage.setImageDrawable(dTwo);
            mDayThreeImage.setImageDrawable(dThree);

            // Joins high and low with a slash; if they format as "24" and "15", the label reads
            // "24/15".
            mDayOneTempText.setText(mWeatherInfo.getForecasts().get(1).getFormattedHigh() + "/" + mWeatherInfo.getForecasts().get(1).getFormattedLow());
            mDayTwoTempText.setText(mWeatherInfo.getForecasts().get(2).getFormattedHigh() + "/" + mWeatherInfo.getForecasts().get(2).getFormattedLow());
            mDayThreeTempText.setText(mWeatherInfo.getForecasts().get(3).getFormattedHigh() + "/" + mWeatherInfo.getForecasts().get(3).getFormattedLow());


        } else {
            setErrorView();
        }

        // Colors and tint come after the drawables are assigned, so the new icons get the current
        // tint instead of keeping their defaults.
        updateTextColor();
        updateIconColor();
        updateFontStyle();

    }

    /**
     * Applies the launcher-wide static typeface to all ten text labels; only setupCurrentWeather
     * calls this, so a font change shows on the next attach.
     */
    private void updateFontStyle() {
        mCurrentPlace.setTypeface(Launcher.mFontStyle);
        mTodayText.setTypeface(Launcher.mFontStyle);
        mCurrentTemp.setTypeface(Launcher.mFontStyle);
        mCurrentTime.setTypeface(Launcher.mFontStyle);
        mDayOneTempText.setTypeface(Launcher.mFontStyle);
        mDayOneDayText.setTypeface(Launcher.mFontStyle);
        mDayTwoTempText.setTypeface(Launcher.mFontStyle);
        mDayTwoDayText.setTypeface(Launcher.mFontStyle);
        mDayThreeTempText.setTypeface(Launcher.mFontStyle);
        mDayThreeDayText.setTypeface(Launcher.mFontStyle);
    }

    /**
     * Tints only style-0 icons: the custom image color when CyanideLauncher.mWidgetUseCustomColors
     * is set, otherwise white. Other icon styles are left untinted.
     */
    private void updateIconColor() {

        int weatherIconType = SettingsProvider.getListValue(getContext(),
                "top_card_weather_image_style", 0);
        // Defaults to white, so custom colors with no stored choice look the same as custom colors
        // switched off.
        int iconColor = SettingsProvider.getInt(getContext(), "top_card_image_color", Color.WHITE);
        if (CyanideLauncher.mWidgetUseCustomColors) {
            if (weatherIconType == 0) {
                // dCurrent is assigned in the same pass as dOne to dThree (setupCurrentWeather,
                // resetWeatherText), so it stands in for all four. It stays null until weather data has been loaded at
                // least once.
                if (dCurrent != null) {
                    dCurrent.setTint(iconColor);
                    dOne.setTint(iconColor);
                    dTwo.setTint(iconColor);
                    dThree.setTint(iconColor);
                }
            }
        } else {
            if (weatherIconType == 0) {
                if (dCurrent != null) {
                    dCurrent.setTint(Color.WHITE);
                    dOne.setTint(Color.WHITE);
                    dTwo.setTint(Color.WHITE);
                    dThree.setTint(Color.WHITE);
                }
            }
        }
    }

    /**
     * Temperatures and day names use the main text color, while the clock, city and date use the
     * info color; both default to white, and everything is forced to white when custom colors are
     * off.
     */
    public void updateTextColor() {
        int textColor = SettingsProvider.getInt(getContext(), "top_card_text_color", Color.WHITE);
        int infoTextColor = SettingsProvider.getInt(getContext(), "top_card_info_text_color", Color.WHITE);

        if (CyanideLauncher.mWidgetUseCustomColors) {
            mDayOneTempText.setTextColor(textColor);
            mDayOneDayText.setTextColor(textColor);

            mDayTwoTempText.setTextColor(textColor);
            mDayTwoDayText.setTextColor(textColor);

            mDayThreeTempText.setTextColor(textColor);
            mDayThreeDayText.setTextColor(textColor);

            mCurrentTime.setTextColor(infoTextColor);
            mCurrentPlace.setTextColor(infoTextColor);
            mCurrentTemp.setTextColor(textColor);
            mTodayText.setTextColor(infoTextColor);

        } else {
            mDayOneTempText.setTextColor(Color.WHITE);
            mDayOneDayText.setTextColor(Color.WHITE);

            mDayTwoTempText.setTextColor(Color.WHITE);
            mDayTwoDayText.setTextColor(Color.WHITE);

            mDayThreeTempText.setTextColor(Color.WHITE);
            mDayThreeDayText.setTextColor(Color.WHITE);
            mCurrentTime.setTextColor(Color.WHITE);
            mCurrentPlace.setTextColor(Color.WHITE);
            mCurrentTemp.setTextColor(Color.WHITE);
            mTodayText.setTextColor(Color.WHITE);
        }
    }


    /**
     * Lets pull-to-refresh and empty-view taps share one path: all the work is in onPreExecute on
     * the UI thread, and fresh data arrives later through the WEATHER_DATA_UPDATE broadcast.
     */
    private class WeatherRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the empty view at once so only the spinner shows while the service works.
            mEmptyView.setVisibility(View.GONE);
            mWeatherSwipeRefresh.setRefreshing(true);
            requestWeatherUpdate();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Nothing runs in the background, so onPostExecute follows almost immediately.
            return null;
        }

        /**
         * Pushes whatever mWeatherInfo holds at that moment into the detailed view, which can
         * still be the data from before the update.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (mTopWidget != null && mDetailedWeatherView != null && mWeatherInfo != null) {
                mDetailedWeatherView.updateWeatherData(mWeatherInfo);
            }
        }
    }

    /**
     * Vector icons are first tinted white through applyTint. The drawable is drawn at its
     * intrinsic size into a bitmap that is padding pixels taller, then passed to shadow.
     */
    private Drawable overlay(Resources resources, Drawable drawable, String top, String bottom) {
        if (drawable instanceof VectorDrawable) {
            drawable = applyTint(drawable);
        }
        Canvas c = new Canvas();
        c.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.FILTER_BITMAP_FLAG));
        Bitmap bm;
        final float scale = resources.getDisplayMetrics().density;
        // 18dp in pixels; at density 2.0 that is 36, so a 48x48 icon becomes a 48x84 bitmap.
        int padding = Math.round(18 * scale);

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Typeface tf = Launcher.mFontStyle;
        p.setTypeface(tf);
        p.setColor(getTintColor());
        p.setTextAlign(Paint.Align.LEFT);
        // 14sp in pixels for the current display metrics, truncated to an int; at a scaled density
        // of 2.0 this gives 28.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, resources.getDisplayMetrics());
        p.setTextSize(textSize);
        bm = Bitmap.createBitmap(w, h + padding, Bitmap.Config.ARGB_8888);
        c.setBitmap(bm);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);


        return shadow(resources, bm);
    }

    private Drawable applyTint(Drawable d) {
        // Mutates before tinting so the white tint stays on this instance and does not reach
        // shared drawable state.
        Drawable drawable = d.mutate();
        drawable.setTint(Color.WHITE);
        return drawable;
    }

    /**
     * Uses the value from Themes.getColorAccent as an attribute id, resolves it against the
     * current theme, and returns 0 (fully transparent) if it does not resolve to a color; the
     * TypedArray is recycled before returning.
     */
    private int getTintColor() {
        int defaultValue = 0;
        TypedArray a = getContext().obtainStyledAttributes(new int[]{
                Themes.getColorAccent(getContext())
        });
        int tintColor = a.getColor(0, defaultValue);
        a.recycle();
        return tintColor;

    }

    private void requestWeatherUpdate() {
        WeatherService.startUpdate(getContext());
    }

    /**
     * Swaps the card to the empty view and, when both collaborators are set, closes the detailed
     * weather panel so it does not show data that is gone.
     */
    private void setErrorView() {
        mCurrentView.setVisibility(GONE);
        mEmptyView.setVisibility(VISIBLE);
        if (mTopWidget != null && mDetailedWeatherView != null) {
            mTopWidget.showDetailedWeather(false);
        }

    }

    /**
     * Builds a soft dark halo: extractAlpha with an OUTER blur returns a mask spreading outward,
     * plus offsets telling where its origin sits relative to the source.
     */
    public static BitmapDrawable shadow(Resources res, Bitmap bitmap) {
        Canvas c = new Canvas();
        c.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.FILTER_BITMAP_FLAG));
        // Blur radius in pixels, the same on every density.
        float blurRadius = 5.0f;
        BlurMaskFilter blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setColor(res.getColor(R.color.transparent_black));
        shadowPaint.setMaskFilter(blurFilter);

        int[] offsetXY = new int[2];
        // offsetXY gets the mask's origin relative to the source; drawing the mask at those
        // offsets lines the halo up around the original shape.
        Bitmap b2 = bitmap.extractAlpha(shadowPaint, offsetXY);
        // The result is the same size as the input, so any halo that reaches past the edges is cut
        // off.
        Bitmap bmResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        c.setBitmap(bmResult);
        c.drawBitmap(b2, offsetXY[0], offsetXY[1], null);
        // The original is drawn after the shadow, so it sits on top of its own halo.
        c.drawBitmap(bitmap, 0, 0, null);

        return new BitmapDrawable(res, bmResult);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregistration in onDetachedFromWindow, so each attach has exactly one
        // active listener and receiver.
        SettingsProvider.get(getContext()).registerOnSharedPreferenceChangeListener(this);
        mLocalBroadcastManager.registerReceiver(mWeatherReceiver,
                new IntentFilter("com.zalvevan.launcher.weather.WEATHER_DATA_UPDATE"));
        // Renders from the mWeatherInfo held in memory instead of reloading it, so each attach
        // redraws with the current colors, icon style and font.
        setupCurrentWeather();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingsProvider.get(getContext()).unregisterOnSharedPreferenceChangeListener(this);
        if (mLocalBroadcastManager != null && mWeatherReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mWeatherReceiver);
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null) return; // the settings file was cleared
        // Keys not listed here, such as changes to the weather data itself, are ignored; data
        // changes arrive through mWeatherReceiver.
        switch (key) {
            case "top_card_use_custom_colors":
            case "top_card_text_color":
            case "top_card_info_text_color":
                updateTextColor();
                // fall through: text color changes also refresh icon tint
            case "top_card_image_color":
                updateIconColor();
                break;
            case "top_card_weather_image_style":
                // A new icon style needs new drawables, so the whole card is rebuilt from stored
                // data.
                resetWeatherText();
                break;
            case "homescreen_grid":
                updateTextSize();
                break;
        }
    }

    private void resetWeatherText() {
        // Reloads from storage so that data written by WeatherService after inflation is picked
        // up; the day-name labels keep the values from setupCurrentWeather.
        mWeatherInfo = SettingsProvider.getWeatherData(getContext());
        // As in updateIconColor: with custom colors off, the image color is white.
        int imageColor = CyanideLauncher.mWidgetUseCustomColors
                ? SettingsProvider.getInt(getContext(), "top_card_image_color", Color.WHITE) : Color.WHITE;
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE;
        long today = System.currentTimeMillis();
        mTodayText.setText(CalendarEventModel.formatDateRange(getContext(), today, today, flags));
        if (mWeatherInfo != null) {
            int weatherIconType = SettingsProvider.getListValue(getContext(),
                    "top_card_weather_image_style", 0);
            if (weatherIconType == 0) {
                dCurrent = mWeatherInfo.getConditionIcon(0, this.mWeatherInfo.getConditionCode()).mutate();
                this.dOne = mWeatherInfo.getConditionIcon(0, this.mWeatherInfo.getForecasts().get(1).getConditionCode()).mutate();
                this.dTwo = mWeatherInfo.getConditionIcon(0, this.mWeatherInfo.getForecasts().get(2).getConditionCode()).mutate();
                this.dThree = mWeatherInfo.getConditionIcon(0, this.mWeatherInfo.getForecasts().get(3).getConditionCode()).mutate();
                // Style-0 icons are tinted right here, and updateIconColor is not called on this
                // path.
                dCurrent.setTint(imageColor);
                this.dOne.setTint(imageColor);
                this.dTwo.setTint(imageColor);
                this.dThree.setTint(imageColor);

            } else {
                dCurrent = mWeatherInfo.getConditionIcon(1, this.mWeatherInfo.getConditionCode()).mutate();
                this.dOne = mWeatherInfo.getConditionIcon(1, this.mWeatherInfo.getForecasts().get(1).getConditionCode()).mutate();
                this.dTwo = mWeatherInfo.getConditionIcon(1, this.mWeatherInfo.getForecasts().get(2).getConditionCode()).mutate();
                this.dThree = mWeatherInfo.getConditionIcon(1, this.mWeatherInfo.getForecasts().get(3).getConditionCode()).mutate();
            }
            mDayOneImage.setImageDrawable(dOne);
            mDayTwoImage.setImageDrawable(dTwo);
            mDayThreeImage.setImageDrawable(dThree);
            mDayOneTempText.setText(mWeatherInfo.getForecasts().get(1).getFormattedHigh() + "/" + mWeatherInfo.getForecasts().get(1).getFormattedLow());
            mDayTwoTempText.setText(mWeatherInfo.getForecasts().get(2).getFormattedHigh() + "/" + mWeatherInfo.getForecasts().get(2).getFormattedLow());
            mDayThreeTempText.setText(mWeatherInfo.getForecasts().get(3).getFormattedHigh() + "/" + mWeatherInfo.getForecasts().get(3).getFormattedLow());
            mCurrentPlace.setText(mWeatherInfo.getCity());
            mCurrentTemp.setText(mWeatherInfo.getFormattedTemperature());
            mCurrentWeatherIcon.setImageDrawable(dCurrent);
            // Only text colors are refreshed here; icon tint was applied above and the font is not
            // reapplied on this path.
            updateTextColor();
            // The spinner is not touched here; when this runs from the broadcast, mWeatherReceiver
            // stops it right after.
            mEmptyView.setVisibility(GONE);
            mCurrentView.setVisibility(VISIBLE);
        } else {
            setErrorView();
        }

    }


    @Override
    public void onClick(View view) {
        // Looks up the three forecast layouts by id on each click and compares by identity; a tap
        // on any of them opens the detailed view with the current data, which may be null.
        if (view == findViewById(R.id.day_one_layout) || view == findViewById(R.id.day_two_layout) ||
                view == findViewById(R.id.day_three_layout)) {
            mDetailedWeatherView.updateWeatherData(mWeatherInfo);
            mTopWidget.showDetailedWeather(true);
        }

    }
}
