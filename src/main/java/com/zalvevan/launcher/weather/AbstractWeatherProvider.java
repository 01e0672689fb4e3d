/*
 * Defines what every weather service offers, and gives subclasses a shared HTTP GET and URL
 * encoding. A subclass builds its own URLs, calls fetch and parses the body. A null body becomes a
 * null or empty result. LocationResult carries the id of a found place back into getCustomWeather.
 */
package com.zalvevan.launcher.weather;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A weather web service. Every call does network I/O and blocks, so call it off the main thread.
 * A place or answer the service does not know gives null, never partial data.
 */
public abstract class AbstractWeatherProvider {

    private static final String TAG = "WeatherProvider";
    /**
     * Used for both connecting and each read, so a stalled request holds the calling thread up to
     * 15 s per phase before fetch gives null.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Kept for subclasses, which read settings and the time format through it.
     */
    protected final Context mContext;

    public AbstractWeatherProvider(Context context) {
        mContext = context;
    }

    /**
     * Weather for a chosen place: by the service's id when id is not null, otherwise by name
     * (for example "London" or "London,GB").
     */
    public abstract WeatherInfo getCustomWeather(String id, String name, boolean metric);

    /** Weather for the place nearest to the coordinates. */
    public abstract WeatherInfo getLocationWeather(Location location, boolean metric);

    /** Places matching input, for choosing a custom location; empty when none or on failure. */
    public abstract List<LocationResult> getLocations(String input);

    /** GETs url and returns the body, or null on a network error or a status other than 200. */
    protected String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request and waits for the status. A timeout surfaces as an
            // IOException and ends in the catch below.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Only the path is logged, so the query with the place and key stays out of the
                // log.
                Log.w(TAG, "HTTP " + status + " from " + connection.getURL().getPath());
                return null;
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) body.append(line).append('\n');
            }
            return body.toString();
        } catch (IOException e) {
            Log.w(TAG, "Request failed", e);
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Encodes a query value as UTF-8 form data, e.g. "New York" becomes "New+York". UTF-8 is a
     * required Java charset, so the catch is not reached in practice.
     */
    protected static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One place found by getLocations; id is what getCustomWeather takes. */
    public static class LocationResult {
        public final String id;
        public final String city;
        public final String country;

        public LocationResult(String id, String city, String country) {
            this.id = id;
            this.city = city;
            this.country = country;
        }
    }
}
