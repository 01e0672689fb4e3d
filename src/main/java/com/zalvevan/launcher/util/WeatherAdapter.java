/*
 * RecyclerView adapter that shows one card per forecast day, capped at 14. The ViewHolder
 * constructor reads three color settings and applies them with the launcher font once per inflated
 * card. onBindViewHolder then fills that card with the day name, condition icon, condition text
 * and six temperatures of the DayForecast at its position. Day names count from today, so position
 * 0 is labeled with today's name whatever the entry holds. Weather data and icon settings are read
 * from SettingsProvider on each bind, so changes show once cards are rebound.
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so edits to that list appear after the adapter
     * is notified; the empty initial list is replaced in the constructor.
     */
    private ArrayList<WeatherInfo.DayForecast> mDayForecast = new ArrayList<>();

    private Context mContext;

    public WeatherAdapter(Context context, ArrayList<WeatherInfo.DayForecast> dayForecast) {
        mContext = context;
        mDayForecast = dayForecast;
    }

    @Override
    public WeatherAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to parent, since RecyclerView adds the view itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.weather_card_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Position comes from RecyclerView and stays below getItemCount, so it is a valid index
        // into the forecast list.
        WeatherInfo.DayForecast day = mDayForecast.get(position);

        // Fetched on every bind and used only to pick the icon, so a null result leaves the icon
        // untouched while the texts still update.
        WeatherInfo weatherInfo = SettingsProvider.getWeatherData(mContext);

        // Day names are rebuilt on every bind, starting from the current day in the default time
        // zone and locale; if today is Friday, position 2 is labeled Sunday.
        final Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
        final String[] days = new String[14];

        for (int i = 0; i < 14; i++) {
            // Long, localized weekday name, such as Monday in an English locale.
            days[i] = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            // roll wraps within the week without changing other fields, so names repeat every 7:
            // days[0] and days[7] are both today.
            calendar.roll(Calendar.DAY_OF_WEEK, true);
        }

        // Red is the default tint when no icon color is saved.
        int weatherIconColor = SettingsProvider.getInt(mContext, "left_weather_icon_color", Color.RED);
        int weatherIconType = SettingsProvider.getListValue(mContext, "left_weather_icon_type", 0);

        // Get weather icon

        if (weatherInfo != null) {
            // Style 0 icons are tinted by multiplying with the saved color, style 1 icons are
            // shown as returned, and any other style sets no icon.
            if (weatherIconType == 0) {

                Drawable d = weatherInfo.getConditionIcon(0, day.getConditionCode());
                d.setColorFilter(weatherIconColor, PorterDuff.Mode.MULTIPLY);
                holder.mImageViewIcon.setImageDrawable(d);
            } else if (weatherIconType == 1) {

                Drawable d = weatherInfo.getConditionIcon(1, day.getConditionCode());
                holder.mImageViewIcon.setImageDrawable(d);
            }
        }

        // getItemCount keeps position below 14, within the days array.
        holder.mCurrentDayLabel.setText(days[position]);
        // Text values come from the DayForecast as already formatted strings.
        holder.mDayCondition.setText(day.getCondition());
        holder.mDayMorningTempLabel.setText(day.getFormattedMorning());
        holder.mDayDayTempLabel.setText(day.getFormattedDay());
        holder.mDayEveningTempLabel.setText(day.getFormattedEvening());
        holder.mDayNightTempLabel.setText(day.getFormattedNight());
        holder.mHighLabel.setText(day.getFormattedHigh());
        holder.mLowLabel.setText(day.getFormattedLow());
    }

    @Override
    public int getItemCount() {
        // The cap matches the 14 entries of days in onBindViewHolder; change both together.
        int displaySize = 14;

        // Show at most 14 days, fewer if the forecast has fewer entries.
        if (displaySize > mDayForecast.size()) {
            // With 10 forecast entries this returns 10; with 20 it returns 14.
            displaySize = mDayForecast.size();
        }
        return displaySize;
    }

    /**
     * Inner, non-static holder, so its constructor can read mContext from the adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        final TextView mDayMorningTempTitle;
        final TextView mDayDayTempTitle;
        final TextView mDayEveningTempTitle;
        final TextView mDayNightTempTitle;
        final TextView mHighTitle;
        final TextView mLowTitle;

        final TextView mCurrentDayLabel;
        final TextView mDayCondition;
        final TextView mDayMorningTempLabel;
        final TextView mDayDayTempLabel;
        final TextView mDayEveningTempLabel;
        final TextView mDayNightTempLabel;
        final TextView mLowLabel;
        final TextView mHighLabel;

        final CardView mCardView;

        final ImageView mImageViewIcon;

        public ViewHolder(View v) {
            super(v);

            // Colors are read when a card is inflated, not on bind, so a changed setting reaches
            // only newly created cards.
            int weatherInfoTitleColor = SettingsProvider.getInt(mContext, "left_weather_info_title_text_color", ThemeHelper.CYANIDE_BLUE);
            int weatherInfoSummaryColor = SettingsProvider.getInt(mContext, "left_weather_info_summary_text_color", Color.WHITE);
            int weatherCurrentInfoTextColor = SettingsProvider.getInt(mContext, "left_weather_current_info_text_color", ThemeHelper.CYANIDE_BLUE);

            mCardView = v.findViewById(R.id.card_view);
            // The card background is fixed to black regardless of the ThemeHelper theme.
            mCardView.setCardBackgroundColor(ColorStateList.valueOf(Color.BLACK));

            mCurrentDayLabel = v.findViewById(R.id.current_day);
            mDayCondition = v.findViewById(R.id.day_condition);
            mDayMorningTempLabel = v.findViewById(R.id.morning_temp);
            mDayDayTempLabel = v.findViewById(R.id.day_temp);
            mDayEveningTempLabel = v.findViewById(R.id.evening_temp);
            mDayNightTempLabel = v.findViewById(R.id.night_temp);

            mDayMorningTempTitle = v.findViewById(R.id.morning_title);
            mDayDayTempTitle = v.findViewById(R.id.day_title);
            mDayEveningTempTitle = v.findViewById(R.id.evening_title);
            mDayNightTempTitle = v.findViewById(R.id.night_title);

            mLowLabel = v.findViewById(R.id.day_low);
            mLowTitle = v.findViewById(R.id.low_title);
            mHighLabel = v.findViewById(R.id.day_high);
            mHighTitle = v.findViewById(R.id.high_title);

            mImageViewIcon = v.findViewById(R.id.current_icon);

            // Titles and the day name use the title color, the condition uses the current-info
            // color, and the temperature values use the summary color; all share
            // Launcher.mFontStyle.
            mCurrentDayLabel.setTextColor(weatherInfoTitleColor);
            mCurrentDayLabel.setTypeface(Launcher.mFontStyle);
            mDayCondition.setTextColor(weatherCurrentInfoTextColor);
            mDayCondition.setTypeface(Launcher.mFontStyle);
            mDayMorningTempLabel.setTextColor(weatherInfoSummaryColor);
            mDayMorningTempLabel.setTypeface(Launcher.mFontStyle);
            mDayMorningTempTitle.setTextColor(weatherInfoTitleColor);
            mDayMorningTempTitle.setTypeface(Launcher.mFontStyle);
            mDayDayTempLabel.setTextColor(weatherInfoSummaryColor);
            mDayDayTempLabel.setTypeface(Launcher.mFontStyle);
            mDayDayTempTitle.setTextColor(weatherInfoTitleColor);
            mDayDayTempTitle.setTypeface(Launcher.mFontStyle);
            mDayEveningTempLabel.setTextColor(weatherInfoSummaryColor);
            mDayEveningTempLabel.setTypeface(Launcher.mFontStyle);
            mDayEveningTempTitle.setTextColor(weatherInfoTitleColor);
            mDayEveningTempTitle.setTypeface(Launcher.mFontStyle);
            mDayNightTempLabel.setTextColor(weatherInfoSummaryColor);
            mDayNightTempLabel.setTypeface(Launcher.mFontStyle);
            mDayNightTempTitle.setTextColor(weatherInfoTitleColor);
            mDayNightTempTitle.setTypeface(Launcher.mFontStyle);
            mHighLabel.setTextColor(weatherInfoSummaryColor);
            mHighLabel.setTypeface(Launcher.mFontStyle);
            mHighTitle.setTextColor(weatherInfoTitleColor);
            mHighTitle.setTypeface(Launcher.mFontStyle);
            mLowLabel.setTextColor(weatherInfoSummaryColor);
            mLowLabel.setTypeface(Launcher.mFontStyle);
            mLowTitle.setTextColor(weatherInfoTitleColor);
            mLowTitle.setTypeface(Launcher.mFontStyle);
        }
    }
}
