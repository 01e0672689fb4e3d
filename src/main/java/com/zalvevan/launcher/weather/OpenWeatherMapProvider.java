/*
 * Fetches OpenWeatherMap answers and turns them into a WeatherInfo. getWeather makes two requests
 * with the same place query and units, and gives null if either fails or cannot be read. parse
 * works in the place's local time. Forecast steps are grouped by local date into DayData
 * accumulators kept in date order, and the first twelve steps from now on become hourly forecasts.
 * Each day's step nearest 13 h picks its condition. The service address and key are read from
 * settings on every request.
 */
package com.zalvevan.launcher.weather;

import android.content.Context;
import android.location.Location;
import android.text.format.DateFormat;
import android.util.Log;

import com.zalvevan.launcher.settings.SettingsProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TreeMap;

/**
 * OpenWeatherMap: the current weather (/data/2.5/weather) plus the 5 day / 3 hour forecast
 * (/data/2.5/forecast), which gives the hourly steps and is folded into daily forecasts by the
 * place's local date. Condition ids are mapped to the condition codes the icons are named by.
 */
public class OpenWeatherMapProvider extends AbstractWeatherProvider {

    private static final String TAG = "OpenWeatherMapProvider";

    /** Preference key of the service address, so that a stand-in server can take its place. */
    public static final String PREF_BASE_URL = "owm_base_url";
    public static final String DEFAULT_BASE_URL = "https://api.openweathermap.org";

    /**
     * Milliseconds. A local date is the number of whole days since the epoch once the zone shift
     * is added.
     */
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;
    /**
     * With 3-hour steps, twelve entries cover 36 hours.
     */
    private static final int HOUR_FORECASTS = 12;

    public OpenWeatherMapProvider(Context context) {
        super(context);
    }

    @Override
    public WeatherInfo getCustomWeather(String id, String name, boolean metric) {
        // The id wins when both are given, and either value is URL-encoded, e.g. name "New York"
        // goes out as q=New+York.
        return getWeather(id != null ? "id=" + encode(id) : "q=" + encode(name), metric);
    }

    @Override
    public WeatherInfo getLocationWeather(Location location, boolean metric) {
        // Locale.US keeps a dot as the decimal separator whatever the device language. Four
        // decimals place the point to about 11 m of latitude.
        return getWeather(String.format(Locale.US, "lat=%.4f&lon=%.4f",
                location.getLatitude(), location.getLongitude()), metric);
    }

    @Override
    public List<LocationResult> getLocations(String input) {
        List<LocationResult> results = new ArrayList<>();
        String body = fetch(buildUrl("find", "q=" + encode(input) + "&type=like"));
        // A failed request gives the empty list, never null.
        if (body == null) return results;
        try {
            JSONArray list = new JSONObject(body).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject city = list.getJSONObject(i);
                JSONObject sys = city.optJSONObject("sys");
                // The numeric id becomes text to fit LocationResult. A missing sys object gives an
                // empty country.
                results.add(new LocationResult(String.valueOf(city.getLong("id")),
                        city.getString("name"), sys != null ? sys.optString("country") : ""));
            }
        } catch (JSONException e) {
            Log.w(TAG, "Unreadable city search answer", e);
            // One bad entry drops the whole list, so a caller never receives part of the matches.
            results.clear();
        }
        return results;
    }

    private String buildUrl(String endpoint, String query) {
        // Read on each request, so a changed address or key applies to the next call without a new
        // provider.
        String base = SettingsProvider.getString(mContext, PREF_BASE_URL, DEFAULT_BASE_URL);
        return base + "/data/2.5/" + endpoint + "?" + query
                + "&appid=" + encode(SettingsProvider.getAPIKey(mContext));
    }

    private WeatherInfo getWeather(String query, boolean metric) {
        // Both requests use the same units, so the single metric flag passed on describes every
        // temperature and speed.
        String units = "&units=" + (metric ? "metric" : "imperial");
        String current = fetch(buildUrl("weather", query + units));
        if (current == null) return null;
        // Asked for only once the current answer has arrived, so a failed current request costs
        // one request, not two.
        String forecast = fetch(buildUrl("forecast", query + units));
        if (forecast == null) return null;
        try {
            return parse(new JSONObject(current), new JSONObject(forecast), metric);
        } catch (JSONException e) {
            Log.w(TAG, "Unreadable weather answer", e);
            return null;
        }
    }

    private WeatherInfo parse(JSONObject current, JSONObject forecast, boolean metric)
            throws JSONException {
        // Times are shown in the place's own zone, which the answer gives as a shift from UTC.
        long zoneOffset = current.optLong("timezone", 0) * 1000;
        // The format follows the device's 12/24-hour setting, but the zone set next makes it show
        // the place's clock. The offset comes in seconds, e.g. 7200 becomes 7 200 000 ms, a UTC+2
        // zone. A missing offset gives UTC.
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(mContext);
        timeFormat.setTimeZone(new SimpleTimeZone((int) zoneOffset, "place"));

        // dt is in seconds. This observation time fixes today's date and where the hourly list
        // starts.
        long now = current.getLong("dt") * 1000;
        JSONObject main = current.getJSONObject("main");
        JSONObject weather = current.getJSONArray("weather").getJSONObject(0);
        JSONObject sys = current.getJSONObject("sys");
        float temperature = (float) main.getDouble("temp");

        // Day 0 is today: seeded with the current conditions, which keep its condition.
        TreeMap<Long, DayData> days = new TreeMap<>();
        // E.g. with a +2 h offset, a dt of 23:30 UTC falls on the next local date, so today
        // follows the place's calendar, not UTC.
        long today = Math.floorDiv(now + zoneOffset, DAY);
        DayData first = new DayData();
        // The one current reading stands in for low, high and its quarter's mean.
        first.add(temperature, temperature, temperature, localHour(now, zoneOffset), weather);
        // No step can be nearer midday than -1, so today's condition stays the current one
        // whatever the steps say.
        first.middayDistance = -1;
        days.put(today, first);

        ArrayList<WeatherInfo.HourForecast> hours = new ArrayList<>();
        JSONArray list = forecast.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject step = list.getJSONObject(i);
            long time = step.getLong("dt") * 1000;
            long date = Math.floorDiv(time + zoneOffset, DAY);
            // Steps on earlier local dates are dropped. Steps earlier today but before now still
            // feed today's totals.
            if (date < today) continue;
            JSONObject stepMain = step.getJSONObject("main");
            JSONObject stepWeather = step.getJSONArray("weather").getJSONObject(0);
            float temp = (float) stepMain.getDouble("temp");

            // The TreeMap keeps days in date order for the list built below, whatever order the
            // steps arrive in.
            DayData day = days.get(date);
            if (day == null) {
                day = new DayData();
                days.put(date, day);
            }
            // temp_min and temp_max fall back to the step's temp when absent.
            day.add((float) stepMain.optDouble("temp_min", temp),
                    (float) stepMain.optDouble("temp_max", temp), temp,
                    localHour(time, zoneOffset), stepWeather);

            // Hourly entries start at the first step not earlier than the observation and stop at
            // twelve. Days still take every step.
            if (time >= now && hours.size() < HOUR_FORECASTS) {
                JSONObject wind = step.optJSONObject("wind");
                hours.add(new WeatherInfo.HourForecast(timeFormat.format(new Date(time)), temp,
                        describe(stepWeather), conditionCode(stepWeather),
                        volume(step.optJSONObject("rain")), volume(step.optJSONObject("snow")),
                        windSpeed(wind, metric), value(wind, "deg"),
                        value(stepMain, "humidity"), metric));
            }
        }

        ArrayList<WeatherInfo.DayForecast> forecasts = new ArrayList<>();
        // One DayForecast per date, today first. The quarters go in as morning, day, evening,
        // night, which are parts 1, 2, 3, 0. A quarter with no steps gives NaN, shown as "-".
        for (DayData d : days.values()) {
            forecasts.add(new WeatherInfo.DayForecast(d.low, d.high, d.part(1), d.part(2),
                    d.part(3), d.part(0), describe(d.weather), conditionCode(d.weather), metric));
        }

        JSONObject wind = current.optJSONObject("wind");
        // Sunrise and sunset use the same place-zone format as the hourly times. The timestamp is
        // the device clock at parse time, not the observation time.
        return new WeatherInfo(mContext, current.getString("name"), describe(weather),
                conditionCode(weather), temperature, value(main, "humidity"),
                windSpeed(wind, metric), value(wind, "deg"),
                formatTime(timeFormat, sys, "sunrise"), formatTime(timeFormat, sys, "sunset"),
                metric, System.currentTimeMillis(), forecasts, hours);
    }

    private static int localHour(long time, long zoneOffset) {
        // floorMod keeps the result in 0-23 even for a negative sum; e.g. a local time of 13:40
        // gives 13.
        return (int) (Math.floorMod(time + zoneOffset, DAY) / HOUR);
    }

    private static float value(JSONObject o, String key) {
        // A missing object or key gives NaN, which WeatherInfo formats as "-".
        return o == null ? Float.NaN : (float) o.optDouble(key, Double.NaN);
    }

    /** Metric answers give m/s, shown as km/h; imperial answers give mph. */
    private static float windSpeed(JSONObject wind, boolean metric) {
        float speed = value(wind, "speed");
        // E.g. 5 m/s becomes 18 km/h, and NaN stays NaN.
        return metric ? speed * 3.6f : speed;
    }

    /** The rain or snow volume of a step, in mm. */
    private static float volume(JSONObject precipitation) {
        return value(precipitation, "3h");
    }

    private static String formatTime(java.text.DateFormat format, JSONObject sys, String key) {
        // Seconds from the answer become ms. A missing key gives "-".
        return sys.has(key) ? format.format(new Date(sys.optLong(key) * 1000)) : "-";
    }

    private static String describe(JSONObject weather) {
        // Falls back to the main text when there is no description, and to an empty string when
        // both are missing. E.g. "light rain" becomes "Light rain".
        String text = weather.optString("description", weather.optString("main"));
        return text.isEmpty() ? text
                : text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    private static int conditionCode(JSONObject weather) {
        // An icon name ending in n marks night. A missing id becomes -1, which matches no case and
        // gives 3200.
        return mapConditionCode(weather.optInt("id", -1), weather.optString("icon").endsWith("n"));
    }

    /** Maps an OpenWeatherMap condition id to the condition code (0-47, 3200 not available). */
    static int mapConditionCode(int id, boolean night) {
        // Exact ids are tried first, then the hundreds group. E.g. 501 has no entry of its own, so
        // 501 / 100 = 5 gives 12, while 500 gives 11.
        switch (id) {
            case 210: return 37;                                // light thunderstorm
            case 212: return 3;                                 // heavy thunderstorm
            case 221: return 38;                                // ragged thunderstorm
            case 500: return 11;                                // light rain
            case 511: return 10;                                // freezing rain
            case 520: case 521: case 522: case 531: return 40;  // shower rain
            case 600: case 620: return 14;                      // light snow
            case 602: case 622: return 41;                      // heavy snow
            case 611: case 612: case 613: return 18;            // sleet
            case 615: case 616: return 5;                       // rain and snow
            case 621: return 46;                                // snow showers
            case 701: case 741: return 20;                      // mist, fog
            case 711: case 762: return 22;                      // smoke, ash
            case 721: return 21;                                // haze
            case 771: return 24;                                // squalls
            case 781: return 0;                                 // tornado
            // Only the clear and lighter cloud codes have a night form. Overcast and all other ids
            // ignore night.
            case 800: return night ? 31 : 32;                   // clear
            case 801: return night ? 33 : 34;                   // few clouds
            case 802: return night ? 29 : 30;                   // scattered clouds
            case 803: return night ? 27 : 28;                   // broken clouds
            case 804: return 26;                                // overcast
        }
        switch (id / 100) {
            case 2: return 4;                                   // thunderstorm
            case 3: return 9;                                   // drizzle
            case 5: return 12;                                  // rain
            case 6: return 16;                                  // snow
            case 7: return 19;                                  // dust, sand
        }
        return 3200;
    }

    /** Running low/high, mean temperature per quarter of the day, and the step nearest midday. */
    private static class DayData {
        /**
         * NaN until the first add, so the first step sets low and high instead of being compared
         * with 0.
         */
        float low = Float.NaN;
        float high = Float.NaN;
        final float[] sum = new float[4];
        final int[] count = new int[4];
        JSONObject weather;
        /**
         * Starts at the largest int so any first step sets the condition. parse forces today's
         * value to -1.
         */
        int middayDistance = Integer.MAX_VALUE;

        void add(float min, float max, float temp, int hour, JSONObject stepWeather) {
            low = Float.isNaN(low) ? min : Math.min(low, min);
            high = Float.isNaN(high) ? max : Math.max(high, max);
            // Quarters: 0 night (0-6 h), 1 morning, 2 day, 3 evening (18-24 h).
            sum[hour / 6] += temp;
            count[hour / 6]++;
            // Only a strictly smaller distance replaces the condition, so of two steps equally far
            // from 13 h, such as 12 h and 14 h, the first to arrive is kept.
            int distance = Math.abs(hour - 13);
            if (distance < middayDistance) {
                middayDistance = distance;
                weather = stepWeather;
            }
        }

        float part(int quarter) {
            // E.g. steps of 10 and 14 in one quarter give 12.
            return count[quarter] == 0 ? Float.NaN : sum[quarter] / count[quarter];
        }
    }
}
