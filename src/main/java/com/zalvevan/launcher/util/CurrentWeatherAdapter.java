/*
 * Feeds a RecyclerView of hourly forecast cards from a list of HourForecast entries, capped at
 * twelve rows. Each bind fills the time, temperature with condition, one precipitation value, wind
 * and humidity, and picks a condition icon whose style and tint come from settings. Holders style
 * every text view once, at creation, with colors from settings and the launcher's typeface.
 */
package com.zalvevan.launcher.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.weather.WeatherInfo;

import java.util.ArrayList;

public class CurrentWeatherAdapter extends RecyclerView
        .Adapter<CurrentWeatherAdapter.ViewHolder> {

    /**
     * Replaced by the constructor's list, which is kept by reference rather than copied.
     */
    private ArrayList<WeatherInfo.HourForecast> mHourForecast = new ArrayList<>();
    private Context mContext;

    public CurrentWeatherAdapter(Context context, ArrayList<WeatherInfo.HourForecast> hourForecast) {
        mContext = context;
        mHourForecast = hourForecast;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.current_weather_card_item, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Weather data is read from settings on each bind only to pick the icon; when it is null the
     * icon view is left unchanged.
     */
    public void onBindViewHolder(ViewHolder holder, final int position) {
        WeatherInfo.HourForecast hour = mHourForecast.get(position);
        WeatherInfo weatherInfo = SettingsProvider.getWeatherData(mContext);
        String rain = hour.getFormattedRain();
        String snow = hour.getFormattedSnow();

        String no_precip = mContext.getResources().getString(R.string.no_precipitation_value);

        int weatherIconType = SettingsProvider.getListValue(mContext, "left_weather_icon_type", 0);
        int weatherIconColor = SettingsProvider.getInt(mContext, "left_weather_icon_color", Color.RED);

        if (weatherInfo != null) {
            // Icon type 0 uses set 0 icons tinted with the stored color by MULTIPLY; type 1 shows
            // set 1 icons untinted; any other value sets no icon.
            if (weatherIconType == 0) {
                Drawable conditionIcon = weatherInfo.getConditionIcon(0, hour.getConditionCode());
                conditionIcon.setColorFilter(weatherIconColor, PorterDuff.Mode.MULTIPLY);
                holder.mImageViewIcon.setImageDrawable(conditionIcon);
            } else if (weatherIconType == 1) {
                Drawable conditionIcon = weatherInfo.getConditionIcon(1, hour.getConditionCode());
                holder.mImageViewIcon.setImageDrawable(conditionIcon);
            }
        }

        holder.mCurrentTimeLabel.setText(hour.getTime());
        // Temperature and condition are joined with one space on a single line.
        holder.mCurrentWeatherTemp.setText(hour.getFormattedTemperature() + " " + hour.getCondition());

        // A value of "-" means no amount. Snow wins over rain: when both have amounts only snow
        // shows, and when neither does the no-precipitation string shows.
        if (!snow.equals("-")) {
            holder.mCurrentPrecipLabel.setText(snow);
        } else if (!rain.equals("-")) {
            holder.mCurrentPrecipLabel.setText(rain);
        } else {
            holder.mCurrentPrecipLabel.setText(no_precip);
        }

        holder.mCurrentWeatherWindLabel.setText(hour.getFormattedWind());
        holder.mCurrentWeatherHumidityLabel.setText(hour.getFormattedHumidity());
    }

    /**
     * At most 12 rows: 30 forecasts give 12, 5 give 5, an empty list gives none.
     */
    public int getItemCount() {
        int displaySize = 12;
        if (displaySize > mHourForecast.size()) displaySize = mHourForecast.size();
        return displaySize;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Title views keep their layout captions and are only styled; label views get each hour's
         * values in onBindViewHolder.
         */
        final TextView mCurrentTimeLabel;
        final TextView mCurrentPrecipTitle;
        final TextView mCurrentPrecipLabel;
        final TextView mCurrentWeatherTemp;
        final TextView mCurrentWeatherWindLabel;
        final TextView mCurrentWeatherWindTitle;
        final TextView mCurrentWeatherHumidityTitle;
        final TextView mCurrentWeatherHumidityLabel;
        final ImageView mImageViewIcon;
        final CardView mCardView;

        /**
         * Colors are read when the holder is created, so a changed setting reaches only holders
         * created later; titles and the time share one color, summaries another, and the
         * temperature line a third.
         */
        public ViewHolder(View v) {
            super(v);

            int weatherInfoTitleColor = SettingsProvider.getInt(mContext, "left_weather_info_title_text_color", ThemeHelper.CYANIDE_BLUE);
            int weatherInfoSummaryColor = SettingsProvider.getInt(mContext, "left_weather_info_summary_text_color", Color.WHITE);
            int weatherCurrentInfoTextColor = SettingsProvider.getInt(mContext, "left_weather_current_info_text_color", ThemeHelper.CYANIDE_BLUE);

            mCardView =  v.findViewById(R.id.card_view);
            // The card background is black whatever the settings say.
            mCardView.setCardBackgroundColor(ColorStateList.valueOf(Color.BLACK));

            mCurrentTimeLabel = v.findViewById(R.id.time);
            mCurrentPrecipTitle = v.findViewById(R.id.current_precip_title);
            mCurrentPrecipLabel = v.findViewById(R.id.current_precip);
            mCurrentWeatherTemp = v.findViewById(R.id.current_weather_temp);
            mCurrentWeatherWindLabel = v.findViewById(R.id.current_weather_wind);
            mCurrentWeatherWindTitle = v.findViewById(R.id.current_wind_title);
            mCurrentWeatherHumidityTitle = v.findViewById(R.id.current_hour_humidity_title);
            mCurrentWeatherHumidityLabel = v.findViewById(R.id.current_hour_humidity);
            mImageViewIcon = v.findViewById(R.id.current_icon);

            mCurrentTimeLabel.setTextColor(weatherInfoTitleColor);
            // Every label uses the launcher's shared static typeface.
            mCurrentTimeLabel.setTypeface(Launcher.mFontStyle);

            mCurrentWeatherTemp.setTextColor(weatherCurrentInfoTextColor);
            mCurrentWeatherTemp.setTypeface(Launcher.mFontStyle);

            mCurrentPrecipLabel.setTextColor(weatherInfoSummaryColor);
            mCurrentPrecipLabel.setTypeface(Launcher.mFontStyle);

            mCurrentPrecipTitle.setTextColor(weatherInfoTitleColor);
            mCurrentPrecipTitle.setTypeface(Launcher.mFontStyle);

            mCurrentWeatherWindLabel.setTextColor(weatherInfoSummaryColor);
            mCurrentWeatherWindLabel.setTypeface(Launcher.mFontStyle);

            mCurrentWeatherWindTitle.setTextColor(weatherInfoTitleColor);
            mCurrentWeatherWindTitle.setTypeface(Launcher.mFontStyle);

            mCurrentWeatherHumidityTitle.setTextColor(weatherInfoTitleColor);
            mCurrentWeatherHumidityTitle.setTypeface(Launcher.mFontStyle);

            mCurrentWeatherHumidityLabel.setTextColor(weatherInfoSummaryColor);
            mCurrentWeatherHumidityLabel.setTypeface(Launcher.mFontStyle);
        }
    }
}
