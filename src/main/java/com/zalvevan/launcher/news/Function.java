/*
 * Two static network helpers: a connectivity check on the active network, and a blocking HTTP GET
 * that returns the body as text and turns every exception into an empty string.
 */
package com.zalvevan.launcher.news;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers for the news reader.
 */
public class Function {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as unavailable.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * GETs url, with params (if not empty) appended as further query parameters, and returns the
     * response body. An error status gives the error body (the service's JSON error); a failed
     * connection gives an empty string.
     */
    public static String executeGet(String url, String params) {
        HttpURLConnection connection = null;
        try {
            if (params != null && !params.isEmpty()) {
                // Example: "a?b=1" with "c=2" becomes "a?b=1&c=2", and "a" with "c=2" becomes
                // "a?c=2".
                url += (url.contains("?") ? "&" : "?") + params;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            // Statuses of 400 and above read the error stream, so a failed request still returns
            // the service's body.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder response = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a newline back, so the result ends with one even when the body
                // did not.
                response.append(line).append('\n');
            }
            reader.close();
            return response.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
