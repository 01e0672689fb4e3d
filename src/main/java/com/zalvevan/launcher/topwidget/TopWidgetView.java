/*
 * Hosts the top card's three panels (current weather, detailed weather, calendar events) and
 * switches which one is visible. After inflation it finds the children, gives each a back
 * reference to itself, links the current-weather panel to the detailed one, and starts with
 * current weather showing. Each switch plays an in animation on the panel being shown and an out
 * animation on the one being hidden, both chosen by a setting. The background is rebuilt from
 * settings as a gradient, a solid rounded shape or a transparent shape, and touches are only
 * observed to keep mBeingTouched up to date.
 */
package com.zalvevan.launcher.topwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;

public class TopWidgetView extends FrameLayout {
    private CurrentWeatherView mCurrentWeatherView;
    public CalendarEventsView mCalendarView;
    private TopWidgetDetailedWeather mTopWidgetDetailedWeather;
    /**
     * Set while a finger moves or a second finger lands on the card, cleared on lift; only
     * onInterceptTouchEvent writes it, and it is public so other code can read it.
     */
    public boolean mBeingTouched = false;

    /**
     * Recreated on every updateBackgroundColor call and null until the first one, which is why
     * updateGradientOrientation checks it.
     */
    private GradientDrawable gradientDrawable;


    public TopWidgetView(Context context) {
        this(context, null);
    }

    public TopWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Forwards to the calendar panel, which is still null before inflation finishes.
     */
    public void checkPermissions() {
        if (mCalendarView != null) mCalendarView.checkPermissions();
    }

    /**
     * Returns false in every case, so touches still reach the children and only the flag changes;
     * down, cancel and other actions leave the flag as it was.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                mBeingTouched = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mBeingTouched = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() > 1) mBeingTouched = true;
                break;
        }
        return false;
    }

    /**
     * The layout must contain all three ids, because the children are used without null checks.
     * Back references are set before showDetailedWeather runs, and that first call leaves current
     * weather visible and detailed weather gone.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCurrentWeatherView = findViewById(R.id.current_weather_view);
        mTopWidgetDetailedWeather = findViewById(R.id.detailed_widget_weather);
        mCalendarView = findViewById(R.id.calendar_events_layout);
        // The calendar starts hidden until showCalendarView(true) brings it in.
        mCalendarView.setVisibility(GONE);
        mCalendarView.setTopWidget(this);
        mTopWidgetDetailedWeather.setTopWidgetView(this);
        mCurrentWeatherView.setTopWidgetView(this);
        mCurrentWeatherView.setDetailedWeather(mTopWidgetDetailedWeather);
        showDetailedWeather(false);
    }

    public void updateTopWidgetVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        updateBackgroundColor();
    }

    public void updateBackgroundColor() {
        // Defaults to 0 when unset; the same value fills the solid shape and later tints it.
        int backgroundColor = SettingsProvider.getInt(getContext(), "top_widget_card_solid_background_color", 0);
        PaintDrawable solid_shape_drawable = new PaintDrawable(backgroundColor);
        solid_shape_drawable.setCornerRadius(12.0f);

        // The gradient must exist before updateGradientOrientation runs, since that method does
        // nothing while the field is null.
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(8.0f);
        updateGradientOrientation();

        // Three outcomes: custom colors with gradient use the gradient filled with
        // BackgroundColorHelper's colors; custom colors without gradient use the solid 12-radius
        // shape tinted with the stored color; otherwise the solid shape is tinted transparent.
        if (CyanideLauncher.mWidgetUseCustomColors) {
            solid_shape_drawable.setTint(backgroundColor);
            if (Launcher.mWidgetUseGradientBackground) {
                gradientDrawable.setColors(BackgroundColorHelper.getBackgroundColors(getContext()));
                setBackground(gradientDrawable);
            } else {
                solid_shape_drawable.setTint(backgroundColor);
                setBackground(solid_shape_drawable);
            }
        } else {
            solid_shape_drawable.setTint(Color.TRANSPARENT);
            setBackground(solid_shape_drawable);
        }
    }

    /**
     * Swaps only current weather and detailed weather; the calendar's visibility is left
     * untouched.
     */
    public void showDetailedWeather(boolean show) {
        if (show) {
            mTopWidgetDetailedWeather.startAnimation(getAnimation(true));
            mTopWidgetDetailedWeather.setVisibility(VISIBLE);

            mCurrentWeatherView.startAnimation(getAnimation(false));
            mCurrentWeatherView.setVisibility(GONE);
        } else {
            mCurrentWeatherView.startAnimation(getAnimation(true));
            mCurrentWeatherView.setVisibility(VISIBLE);

            mTopWidgetDetailedWeather.startAnimation(getAnimation(false));
            mTopWidgetDetailedWeather.setVisibility(GONE);
        }
    }

    /**
     * The same swap as showDetailedWeather but between the calendar and current weather; the
     * detailed panel is left as it is.
     */
    public void showCalendarView(boolean show) {
        if (show) {
            mCalendarView.startAnimation(getAnimation(true));
            mCalendarView.setVisibility(VISIBLE);

            mCurrentWeatherView.startAnimation(getAnimation(false));
            mCurrentWeatherView.setVisibility(GONE);
        } else {
            mCurrentWeatherView.startAnimation(getAnimation(true));
            mCurrentWeatherView.setVisibility(VISIBLE);

            mCalendarView.startAnimation(getAnimation(false));
            mCalendarView.setVisibility(GONE);
        }
    }

    /**
     * Maps the stored style (default 5) to an in/out pair: 0 push down, 1 last_app, 2 push left in
     * with push right out, 3 push right in with push left out, 4 rotate in with push down out, 5
     * turn, 6 push up. For example style 2 with show false loads push_right_out.
     */
    private Animation getAnimation(boolean show) {
        int animationStyle = SettingsProvider.getListValue(getContext(), "top_card_view_change_animation", 5);
        int animationId = 0;
        if (animationStyle == 0) {
            if (show) {
                animationId = R.anim.push_down_in;
            } else {
                animationId = R.anim.push_down_out;
            }
        } else if (animationStyle == 1) {
            if (show) {
                animationId = R.anim.last_app_in;
            } else {
                animationId = R.anim.last_app_out;
            }
        } else if (animationStyle == 2) {
            if (show) {
                animationId = R.anim.push_left_in;
            } else {
                animationId = R.anim.push_right_out;
            }
        } else if (animationStyle == 3) {
            if (show) {
                animationId = R.anim.push_right_in;
            } else {
                animationId = R.anim.push_left_out;
            }
        } else if (animationStyle == 4) {
            if (show) {
                animationId = R.anim.rotate;
            } else {
                animationId = R.anim.push_down_out;
            }
        } else if (animationStyle == 5) {
            if (show) {
                animationId = R.anim.turn_in;
            } else {
                animationId = R.anim.turn_out;
            }
        } else if (animationStyle == 6) {
            if (show) {
                animationId = R.anim.push_up_in;
            } else {
                animationId = R.anim.push_up_out;
            }
        }
        return AnimationUtils.loadAnimation(getContext(), animationId);
    }

    /**
     * Changes only the direction, keeping the gradient's colors and corner radius.
     */
    public void updateGradientOrientation() {
        if (gradientDrawable!=null) gradientDrawable.setOrientation(getGradientOrientation(
                getContext(), "top_widget_card_background_gradient_orientation"));
    }

    /** The orientation stored under key, as degrees; the dock's gradient uses it too. */
    public static GradientDrawable.Orientation getGradientOrientation(Context context, String key) {
        // Fallback for any angle not listed below, the same result as 270.
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        int degrees = SettingsProvider.getListValue(context, key, 0);
        // Angles run counterclockwise from left-to-right: 0 is LEFT_RIGHT, 90 BOTTOM_TOP, 180
        // RIGHT_LEFT, 270 TOP_BOTTOM, and the odd multiples of 45 give the diagonals, e.g. 45 is
        // BL_TR.
        if (degrees == 0) {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        } else if (degrees == 45) {
            orientation = GradientDrawable.Orientation.BL_TR;
        } else if (degrees == 90) {
            orientation = GradientDrawable.Orientation.BOTTOM_TOP;
        } else if (degrees == 135) {
            orientation = GradientDrawable.Orientation.BR_TL;
        } else if (degrees == 180) {
            orientation = GradientDrawable.Orientation.RIGHT_LEFT;
        } else if (degrees == 225) {
            orientation = GradientDrawable.Orientation.TR_BL;
        } else if (degrees == 270) {
            orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        } else if (degrees == 315) {
            orientation = GradientDrawable.Orientation.TL_BR;
        }
        return orientation;
    }
}
