/*
 * RecyclerView adapter for a compact forecast strip: each item shows a weekday name, a condition
 * icon, and the low and high temperatures joined by a bar, for at most 14 days. It follows
 * WeatherAdapter's day naming and icon logic but takes its icon style and tint from the top_card
 * settings.
 */
package com.zalvevan.launcher.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.weather.WeatherInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherDaysAdapter extends RecyclerView.Adapter<WeatherDaysAdapter.ViewHolder> {

    /**
     * Keeps the caller's list reference rather than a copy; the empty default is replaced in the
     * constructor.
     */
    private ArrayList<WeatherInfo.DayForecast> mDayForecast = new ArrayList<>();
    private Context mContext;

    public WeatherDaysAdapter(Context context,
                                  ArrayList<WeatherInfo.DayForecast> dayForecast) {
        mContext = context;
        mDayForecast = dayForecast;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout mRootView;

        final TextView mDayLabel;

        final TextView mDayTemp;

        final ImageView mImageViewIcon;

        public ViewHolder(View v) {
            super(v);

            SettingsProvider.getInt(mContext, "left_weather_info_title_text_color", ThemeHelper.CYANIDE_BLUE);
            SettingsProvider.getInt(mContext, "left_weather_info_summary_text_color", Color.WHITE);
            SettingsProvider.getInt(mContext, "left_weather_current_info_text_color", ThemeHelper.CYANIDE_BLUE);

            // Views are looked up once per inflated row and reused across binds.
            mRootView = v.findViewById(R.id.expanded_content_item);
            mDayLabel = v.findViewById(R.id.content_item_day);
            mDayTemp = v.findViewById(R.id.content_item_temp);
            mImageViewIcon = v.findViewById(R.id.content_item_image);
        }

    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@Nullable ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.notif_forecast, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        WeatherInfo.DayForecast day = mDayForecast.get(position);

        // Read on every bind; when it is null, the icon is left as it is and only the texts are
        // set.
        WeatherInfo weatherInfo = SettingsProvider.getWeatherData(mContext);

        // Names start at today in the default time zone and repeat every seven entries, so
        // position 0 is labeled with today.
        final Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
        final String[] days = new String[14];

        for (int i = 0; i < 14; i++) {
            days[i] = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            calendar.roll(Calendar.DAY_OF_WEEK, true);
        }

        int weatherIconType = SettingsProvider.getListValue(mContext,
                "top_card_weather_image_style", 0);
        // White is the default tint, and it applies only to style 0 icons, multiplied over the
        // drawable.
        int imageColor = SettingsProvider.getInt(mContext, "top_card_image_color", Color.WHITE);

        if (weatherInfo != null) {
            // Any style other than 0 or 1 sets no icon.
            if (weatherIconType == 0) {

                Drawable d = weatherInfo.getConditionIcon(0, day.getConditionCode());
                d.setColorFilter(imageColor, PorterDuff.Mode.MULTIPLY);
                holder.mImageViewIcon.setImageDrawable(d);
            } else if (weatherIconType == 1) {

                Drawable d = weatherInfo.getConditionIcon(1, day.getConditionCode());
                holder.mImageViewIcon.setImageDrawable(d);
            }
        }

        holder.mDayLabel.setText(days[position]);
        // Low comes first, so a low formatted as 12 and a high formatted as 20 give 12|20.
        holder.mDayTemp.setText(day.getFormattedLow() + "|" + day.getFormattedHigh());
    }

    @Override
    public int getItemCount() {
        // Kept equal to the 14 entries of days.
        int displaySize = 14;

        // Show at most 14 days, fewer if the forecast has fewer entries.
        if (displaySize > mDayForecast.size()) {
            // An empty forecast gives 0 rows, so onBindViewHolder is never called.
            displaySize = mDayForecast.size();
        }

        return displaySize;
    }

}
