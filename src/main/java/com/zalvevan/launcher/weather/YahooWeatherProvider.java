/*
 * Turns Yahoo's forecastrss answers into WeatherInfo objects for the app's weather provider
 * interface. Both weather calls and the place search build a query and let request fetch and check
 * the JSON; the weather calls then pass the answer to parse. request accepts an answer only when
 * it names a place with a woeid, so parse and getLocations can rely on the location object being
 * there. A failed fetch, an unreadable body or a missing required field ends in null, which
 * callers treat as a failed fetch.
 */
package com.zalvevan.launcher.weather;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.zalvevan.launcher.settings.SettingsProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Yahoo Weather's forecastrss call in its JSON form: location, current_observation and the daily
 * forecasts, with Yahoo's own condition codes. It gives no hourly steps and no day parts, so those
 * stay empty. Places are Yahoo WOEIDs.
 */
public class YahooWeatherProvider extends AbstractWeatherProvider {

    private static final String TAG = "YahooWeatherProvider";

    /** Preference key of the service address, so that a stand-in server can take its place. */
    public static final String PREF_BASE_URL = "yahoo_base_url";
    public static final String DEFAULT_BASE_URL = "https://weather-ydn-yql.media.yahoo.com";

    public YahooWeatherProvider(Context context) {
        super(context);
    }

    @Override
    public WeatherInfo getCustomWeather(String id, String name, boolean metric) {
        // A WOEID names exactly one place, so it is used whenever it is known, and the free-text
        // name is only the fallback.
        JSONObject answer = request(id != null ? "woeid=" + encode(id)
                : "location=" + encode(name), metric);
        return answer == null ? null : parse(answer, metric);
    }

    @Override
    public WeatherInfo getLocationWeather(Location location, boolean metric) {
        // Locale.US keeps a dot as the decimal separator whatever the device language; four
        // decimals, e.g. lat=48.8566&lon=2.3522, are precise to about 11 m.
        JSONObject answer = request(String.format(Locale.US, "lat=%.4f&lon=%.4f",
                location.getLatitude(), location.getLongitude()), metric);
        return answer == null ? null : parse(answer, metric);
    }

    /** The service resolves a name to one place, so this gives at most one result. */
    @Override
    public List<LocationResult> getLocations(String input) {
        List<LocationResult> results = new ArrayList<>();
        // The unit changes no part of the place that is found, so metric is simply fixed here.
        JSONObject answer = request("location=" + encode(input), true);
        if (answer != null) {
            JSONObject location = answer.optJSONObject("location");
            // Fields missing from the answer become empty strings rather than null.
            results.add(new LocationResult(location.optString("woeid"),
                    location.optString("city"), location.optString("country")));
        }
        return results;
    }

    /** The answer, or null when it fails or names no place (an unknown place has no woeid). */
    private JSONObject request(String query, boolean metric) {
        String base = SettingsProvider.getString(mContext, PREF_BASE_URL, DEFAULT_BASE_URL);
        // u=c asks for Celsius and u=f for Fahrenheit; the same flag goes on to WeatherInfo, so
        // the values are read in the unit they were asked in.
        String body = fetch(base + "/forecastrss?" + query + "&format=json&u=" + (metric ? "c" : "f"));
        if (body == null) return null;
        try {
            JSONObject answer = new JSONObject(body);
            JSONObject location = answer.optJSONObject("location");
            // An answer without a woeid counts as a failure, so callers never get a place they
            // can't use.
            return location != null && location.has("woeid") ? answer : null;
        } catch (JSONException e) {
            Log.w(TAG, "Unreadable weather answer", e);
            return null;
        }
    }

    private WeatherInfo parse(JSONObject answer, boolean metric) {
        try {
            // current_observation, its condition and forecasts are required: getJSONObject and
            // getJSONArray throw when one is missing, which ends in null below, while wind,
            // atmosphere and astronomy are optional.
            JSONObject observation = answer.getJSONObject("current_observation");
            JSONObject condition = observation.getJSONObject("condition");
            JSONObject wind = observation.optJSONObject("wind");
            JSONObject atmosphere = observation.optJSONObject("atmosphere");
            JSONObject astronomy = observation.optJSONObject("astronomy");

            ArrayList<WeatherInfo.DayForecast> days = new ArrayList<>();
            JSONArray forecasts = answer.getJSONArray("forecasts");
            // Each forecast day gives only low, high, text and code; the four other readings are
            // passed as NaN.
            for (int i = 0; i < forecasts.length(); i++) {
                JSONObject day = forecasts.getJSONObject(i);
                days.add(new WeatherInfo.DayForecast((float) day.getDouble("low"),
                        (float) day.getDouble("high"), Float.NaN, Float.NaN, Float.NaN,
                        Float.NaN, day.getString("text"), day.getInt("code"), metric));
            }

            // With u=c the wind speed is in km/h, with u=f in mph.
            return new WeatherInfo(mContext, answer.getJSONObject("location").getString("city"),
                    condition.getString("text"), condition.getInt("code"),
                    (float) condition.getDouble("temperature"), value(atmosphere, "humidity"),
                    value(wind, "speed"), value(wind, "direction"),
                    astronomy != null ? astronomy.optString("sunrise", "-") : "-",
                    astronomy != null ? astronomy.optString("sunset", "-") : "-",
                    metric, System.currentTimeMillis(), days, new ArrayList<WeatherInfo.HourForecast>());
        } catch (JSONException e) {
            Log.w(TAG, "Unreadable weather answer", e);
            return null;
        }
    }

    /**
     * NaN marks a missing value: a null object and an absent or non-numeric key both give it, e.g.
     * an answer without wind yields NaN for both speed and direction.
     */
    private static float value(JSONObject o, String key) {
        return o == null ? Float.NaN : (float) o.optDouble(key, Double.NaN);
    }
}
