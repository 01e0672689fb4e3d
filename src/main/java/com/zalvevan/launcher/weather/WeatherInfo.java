/*
 * Holds one weather result, both for display and for storage as text. The provider builds it with
 * every value already in one unit system. Getters turn the floats into display strings through the
 * shared static formatters, and today's low, high and day-part values come from the first daily
 * forecast. toSerializedString and fromSerializedString write and read a JSON form in which NaN
 * values are left out and come back as NaN. The nested DayForecast and HourForecast take the
 * metric flag from their parent instead of storing it.
 */
package com.zalvevan.launcher.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

import com.zalvevan.launcher.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One fetch of weather data: the current conditions, the daily forecasts (entry 0 is today) and
 * the hourly forecasts. Values are kept in the unit they were fetched in (metric: °C, km/h;
 * imperial: °F, mph; precipitation always in mm) and formatted in that unit. A missing value is
 * NaN and formats as "-".
 */
public class WeatherInfo {

    /**
     * Eight 45-degree sectors clockwise from north, indexed by formatWind.
     */
    private static final String[] WIND_DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /**
     * Needed after construction for the fetch-time format and for looking up icons.
     */
    private final Context mContext;
    private final String mCity;
    private final String mCondition;
    private final int mConditionCode;
    private final float mTemperature;
    private final float mHumidity;
    private final float mWindSpeed;
    private final float mWindDirection;
    private final String mSunrise;
    private final String mSunset;
    private final boolean mMetric;
    private final long mTimestamp;
    /**
     * Entry 0 is today for the day-part getters. The lists are handed out as they are, so a
     * caller's changes show up here too.
     */
    private final ArrayList<DayForecast> mForecasts;
    private final ArrayList<HourForecast> mHourForecasts;

    public WeatherInfo(Context context, String city, String condition, int conditionCode,
                       float temperature, float humidity, float windSpeed, float windDirection,
                       String sunrise, String sunset, boolean metric, long timestamp,
                       ArrayList<DayForecast> forecasts, ArrayList<HourForecast> hourForecasts) {
        mContext = context;
        mCity = city;
        mCondition = condition;
        mConditionCode = conditionCode;
        mTemperature = temperature;
        mHumidity = humidity;
        mWindSpeed = windSpeed;
        mWindDirection = windDirection;
        mSunrise = sunrise;
        mSunset = sunset;
        mMetric = metric;
        mTimestamp = timestamp;
        mForecasts = forecasts;
        mHourForecasts = hourForecasts;
    }

    public String getCity() {
        return mCity;
    }

    public String getCondition() {
        return mCondition;
    }

    public int getConditionCode() {
        return mConditionCode;
    }

    /** The rounded temperature alone, e.g. "23", for drawing into a small icon. */
    public String getTemp() {
        // Math.round rounds halves up: 22.5 gives "23" and -2.5 gives "-2".
        return Float.isNaN(mTemperature) ? "-" : String.valueOf(Math.round(mTemperature));
    }

    /** The temperature with its unit, e.g. "23°C". */
    public String getFormattedTemperature() {
        return formatTemperature(mTemperature, mMetric);
    }

    public String getFormattedLow() {
        // With no daily forecasts, each of these today getters gives "-" instead of failing.
        return mForecasts.isEmpty() ? "-" : mForecasts.get(0).getFormattedLow();
    }

    public String getFormattedHigh() {
        return mForecasts.isEmpty() ? "-" : mForecasts.get(0).getFormattedHigh();
    }

    public String getFormattedMorning() {
        return mForecasts.isEmpty() ? "-" : mForecasts.get(0).getFormattedMorning();
    }

    public String getFormattedDay() {
        return mForecasts.isEmpty() ? "-" : mForecasts.get(0).getFormattedDay();
    }

    public String getFormattedEvening() {
        return mForecasts.isEmpty() ? "-" : mForecasts.get(0).getFormattedEvening();
    }

    public String getFormattedNight() {
        return mForecasts.isEmpty() ? "-" : mForecasts.get(0).getFormattedNight();
    }

    public String getFormattedWind() {
        return formatWind(mWindSpeed, mWindDirection, mMetric);
    }

    public String getSunrise() {
        return mSunrise;
    }

    public String getSunset() {
        return mSunset;
    }

    /** The time of the fetch in the device's time format and zone. */
    public String getTime() {
        // Sunrise, sunset and hourly times arrive as finished strings, but this one is formatted
        // now, in the device's zone and 12/24-hour setting.
        return DateFormat.getTimeFormat(mContext).format(new Date(mTimestamp));
    }

    /** Wall-clock time of the fetch in ms. */
    public long getTimestamp() {
        return mTimestamp;
    }

    public ArrayList<DayForecast> getForecasts() {
        return mForecasts;
    }

    public ArrayList<HourForecast> getHourForecasts() {
        return mHourForecasts;
    }

    /**
     * Icon type 0 is the monochrome drawable "weather_<code>" (white, for tinting), type 1 the
     * coloured "weather_color_<code>". An unknown code gives the "not available" icon.
     */
    public Drawable getConditionIcon(int iconType, int conditionCode) {
        String prefix = iconType == 1 ? "weather_color_" : "weather_";
        Resources res = mContext.getResources();
        // Any type other than 1 takes the monochrome prefix. The name is looked up at run time,
        // e.g. code 32 with type 1 gives weather_color_32. getIdentifier returns 0 when no such
        // drawable exists.
        int resId = res.getIdentifier(prefix + conditionCode, "drawable", mContext.getPackageName());
        if (resId == 0) {
            resId = iconType == 1 ? R.drawable.weather_color_na : R.drawable.weather_na;
        }
        return mContext.getDrawable(resId);
    }

    public String toSerializedString() {
        try {
            JSONObject o = new JSONObject();
            // These keys must match the ones read in fromSerializedString. Renaming one on either
            // side makes stored text read back as null.
            o.put("city", mCity);
            o.put("condition", mCondition);
            o.put("code", mConditionCode);
            // NaN floats are left out of the JSON, and getValue reads a missing key back as NaN,
            // so a missing reading survives the round trip.
            putValue(o, "temp", mTemperature);
            putValue(o, "humidity", mHumidity);
            putValue(o, "wind", mWindSpeed);
            putValue(o, "wind_dir", mWindDirection);
            o.put("sunrise", mSunrise);
            o.put("sunset", mSunset);
            // The unit flag is stored only here and handed to every day and hour on reading.
            o.put("metric", mMetric);
            o.put("timestamp", mTimestamp);
            JSONArray days = new JSONArray();
            for (DayForecast d : mForecasts) days.put(d.toJson());
            o.put("days", days);
            JSONArray hours = new JSONArray();
            for (HourForecast h : mHourForecasts) hours.put(h.toJson());
            o.put("hours", hours);
            return o.toString();
        } catch (JSONException e) {
            // Only non-finite numbers are refused, and putValue leaves those out.
            throw new IllegalStateException(e);
        }
    }

    /** Reads what toSerializedString wrote; null for text it cannot read. */
    public static WeatherInfo fromSerializedString(Context context, String input) {
        try {
            JSONObject o = new JSONObject(input);
            // Read first because every forecast needs it when built.
            boolean metric = o.getBoolean("metric");
            ArrayList<DayForecast> days = new ArrayList<>();
            JSONArray a = o.getJSONArray("days");
            // One unreadable entry makes the whole result null, not a shorter list.
            for (int i = 0; i < a.length(); i++) days.add(DayForecast.fromJson(a.getJSONObject(i), metric));
            ArrayList<HourForecast> hours = new ArrayList<>();
            a = o.getJSONArray("hours");
            for (int i = 0; i < a.length(); i++) hours.add(HourForecast.fromJson(a.getJSONObject(i), metric));
            // city, condition, code, sunrise, sunset and timestamp are required. The float
            // readings are optional.
            return new WeatherInfo(context, o.getString("city"), o.getString("condition"),
                    o.getInt("code"), getValue(o, "temp"), getValue(o, "humidity"),
                    getValue(o, "wind"), getValue(o, "wind_dir"), o.getString("sunrise"),
                    o.getString("sunset"), metric, o.getLong("timestamp"), days, hours);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void putValue(JSONObject o, String key, float value) throws JSONException {
        // The float is widened to double, so 21.3f is written as 21.299999237060547. Casting it
        // back on reading gives the same float.
        if (!Float.isNaN(value)) o.put(key, (double) value);
    }

    private static float getValue(JSONObject o, String key) {
        // A missing key gives NaN.
        return (float) o.optDouble(key, Double.NaN);
    }

    /** "23°C" or "73°F". */
    static String formatTemperature(float value, boolean metric) {
        // E.g. 22.6 metric gives "23°C", and -0.4 rounds to 0, giving "0°C".
        return Float.isNaN(value) ? "-" : Math.round(value) + "°" + (metric ? "C" : "F");
    }

    /** "23°", the short form used for lows, highs and day parts. */
    static String formatShortTemperature(float value) {
        return Float.isNaN(value) ? "-" : Math.round(value) + "°";
    }

    /** "12 km/h NE" or "7 mph NE"; the direction is left out when unknown. */
    static String formatWind(float speed, float direction, boolean metric) {
        if (Float.isNaN(speed)) return "-";
        // The value is already in km/h or mph, so only rounding and the unit label are added.
        String text = Math.round(speed) + (metric ? " km/h" : " mph");
        if (!Float.isNaN(direction)) {
            // % keeps the sign, so the angle is first brought into 0-360: -90 becomes 270, and 270
            // / 45 = 6 gives W. Rounding picks the nearest sector, and the final % 8 sends 350
            // (7.78, rounded to 8) back to N.
            int index = Math.round(((direction % 360) + 360) % 360 / 45f) % 8;
            text += " " + WIND_DIRECTIONS[index];
        }
        return text;
    }

    /** The daily forecast; all temperatures are in the unit of the enclosing data. */
    public static class DayForecast {
        private final float mLow;
        private final float mHigh;
        private final float mMorning;
        private final float mDay;
        private final float mEvening;
        private final float mNight;
        private final String mCondition;
        private final int mConditionCode;
        /**
         * Comes from the enclosing WeatherInfo, also on reading, and toJson does not write it.
         */
        private final boolean mMetric;

        public DayForecast(float low, float high, float morning, float day, float evening,
                           float night, String condition, int conditionCode, boolean metric) {
            mLow = low;
            mHigh = high;
            mMorning = morning;
            mDay = day;
            mEvening = evening;
            mNight = night;
            mCondition = condition;
            mConditionCode = conditionCode;
            mMetric = metric;
        }

        public String getCondition() {
            return mCondition;
        }

        public int getConditionCode() {
            return mConditionCode;
        }

        public String getFormattedLow() {
            return formatShortTemperature(mLow);
        }

        public String getFormattedHigh() {
            return formatShortTemperature(mHigh);
        }

        public String getFormattedMorning() {
            return formatShortTemperature(mMorning);
        }

        public String getFormattedDay() {
            return formatShortTemperature(mDay);
        }

        public String getFormattedEvening() {
            return formatShortTemperature(mEvening);
        }

        public String getFormattedNight() {
            return formatShortTemperature(mNight);
        }

        /**
         * Same scheme as the parent: NaN parts are left out and come back as NaN through fromJson.
         */
        JSONObject toJson() throws JSONException {
            JSONObject o = new JSONObject();
            putValue(o, "low", mLow);
            putValue(o, "high", mHigh);
            putValue(o, "morning", mMorning);
            putValue(o, "day", mDay);
            putValue(o, "evening", mEvening);
            putValue(o, "night", mNight);
            o.put("condition", mCondition);
            o.put("code", mConditionCode);
            return o;
        }

        /**
         * A missing condition or code throws, which makes the whole read of the parent fail.
         */
        static DayForecast fromJson(JSONObject o, boolean metric) throws JSONException {
            return new DayForecast(getValue(o, "low"), getValue(o, "high"), getValue(o, "morning"),
                    getValue(o, "day"), getValue(o, "evening"), getValue(o, "night"),
                    o.getString("condition"), o.getInt("code"), metric);
        }
    }

    /** One forecast step; rain and snow are the volume in mm over the step. */
    public static class HourForecast {
        /**
         * Kept as finished text, so later changes to device time settings do not alter it.
         */
        private final String mTime;
        private final float mTemperature;
        private final String mCondition;
        private final int mConditionCode;
        private final float mRain;
        private final float mSnow;
        private final float mWindSpeed;
        /**
         * Degrees as received. NaN leaves the direction out of the wind text.
         */
        private final float mWindDirection;
        private final float mHumidity;
        private final boolean mMetric;

        public HourForecast(String time, float temperature, String condition, int conditionCode,
                            float rain, float snow, float windSpeed, float windDirection,
                            float humidity, boolean metric) {
            mTime = time;
            mTemperature = temperature;
            mCondition = condition;
            mConditionCode = conditionCode;
            mRain = rain;
            mSnow = snow;
            mWindSpeed = windSpeed;
            mWindDirection = windDirection;
            mHumidity = humidity;
            mMetric = metric;
        }

        /** The local time of the step at the place, already formatted. */
        public String getTime() {
            return mTime;
        }

        public String getCondition() {
            return mCondition;
        }

        public int getConditionCode() {
            return mConditionCode;
        }

        public String getFormattedTemperature() {
            return formatTemperature(mTemperature, mMetric);
        }

        /** "1.2 mm" or "0.05 in"; "-" when there is none. */
        public String getFormattedRain() {
            return formatPrecipitation(mRain);
        }

        public String getFormattedSnow() {
            return formatPrecipitation(mSnow);
        }

        public String getFormattedWind() {
            return formatWind(mWindSpeed, mWindDirection, mMetric);
        }

        public String getFormattedHumidity() {
            // Rounded to a whole percent, e.g. 67.5 gives "68%".
            return Float.isNaN(mHumidity) ? "-" : Math.round(mHumidity) + "%";
        }

        private String formatPrecipitation(float mm) {
            // Zero or below counts as none. E.g. 1.27 mm shows as "1.3 mm" metric, or as "0.05 in"
            // imperial (1.27 / 25.4 = 0.05).
            if (Float.isNaN(mm) || mm <= 0) return "-";
            return mMetric ? String.format(Locale.getDefault(), "%.1f mm", mm)
                    : String.format(Locale.getDefault(), "%.2f in", mm / 25.4f);
        }

        JSONObject toJson() throws JSONException {
            JSONObject o = new JSONObject();
            o.put("time", mTime);
            putValue(o, "temp", mTemperature);
            o.put("condition", mCondition);
            o.put("code", mConditionCode);
            putValue(o, "rain", mRain);
            putValue(o, "snow", mSnow);
            putValue(o, "wind", mWindSpeed);
            putValue(o, "wind_dir", mWindDirection);
            putValue(o, "humidity", mHumidity);
            return o;
        }

        /**
         * time, condition and code are required. The other readings may be missing and read back
         * as NaN.
         */
        static HourForecast fromJson(JSONObject o, boolean metric) throws JSONException {
            return new HourForecast(o.getString("time"), getValue(o, "temp"),
                    o.getString("condition"), o.getInt("code"), getValue(o, "rain"),
                    getValue(o, "snow"), getValue(o, "wind"), getValue(o, "wind_dir"),
                    getValue(o, "humidity"), metric);
        }
    }
}
