/*
 * Static helpers around the app's default SharedPreferences, usable from any class without holding
 * state. Plain get/put pairs wrap the framework calls, and each put commits synchronously. Several
 * keys hold two numbers packed as a "first|second" string: getCellCountY, getListValue and
 * getFontStyle read the left token, getCellCountX reads the right one, and the two put methods
 * rewrite one side while keeping the other. Weather data is stored as a serialized WeatherInfo
 * string together with a last_update timestamp, and the remaining methods read single named
 * settings with fixed defaults.
 */
package com.zalvevan.launcher.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.zalvevan.launcher.weather.AbstractWeatherProvider;
import com.zalvevan.launcher.weather.OpenWeatherMapProvider;
import com.zalvevan.launcher.weather.WeatherInfo;
import com.zalvevan.launcher.weather.YahooWeatherProvider;

import java.util.Set;

public class SettingsProvider implements SettingsConstants
{
    /**
     * This matches the file name the platform uses for the default shared preferences of package
     * com.zalvevan.launcher.
     */
    static String BACKUP_KEY = "com.zalvevan.launcher_preferences";


    /**
     * All methods here use this one default preferences file; clearWeatherData opens the same file
     * directly.
     */
    public static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each call returns a new editor, so put(context).putInt(...).commit() writes one value, and
     * edits made through two separate put calls are committed independently.
     */
    public static SharedPreferences.Editor put(Context context) {
        return get(context).edit();
    }

    /**
     * Encodes the bytes of the platform default charset; the CRLF flag ends encoded lines with
     * CRLF instead of LF, and decode reverses this with the same flag.
     */
    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(), Base64.CRLF);
    }

    public static String decode(String value) {
        return new String(Base64.decode(value, Base64.CRLF));
    }

    public static int getFontStyle(Context context, String key, int defVal) {
        // A missing key yields the default "defVal|0", so defVal comes back; a first token that is
        // not an integer also yields defVal. For example, a stored "3|1" gives 3.
        String preferenceString = get(context).getString(key, defVal + "|" + 0);
        String[] preferenceTokens = preferenceString.split("\\|");

        int firstValue = defVal;
        try {
            firstValue = Integer.parseInt(preferenceTokens[0]);
        } catch (NumberFormatException ignored) {
            // leave value the same
        }

        return firstValue;
    }

    /**
     * Both methods use the fixed key default_home_page, whatever key is passed.
     */
    public static long getHomeLong(Context context, String key, long defVal) {
        return getLong(context, "default_home_page", defVal);
    }

    public static void putHomeLong(Context context, String key, long value) {
        putLong(context, "default_home_page", value);
    }

    public static int getDockSize(Context context) {
        return getInt(context, "dock_icon_count", 5);
    }

    public static int getDockIconSize(Context context) {
        return getInt(context, "dock_icon_size", 100);
    }
    /**
     * Writes to the fixed key homescreen_icon_size, whatever key is passed.
     */
    public static void setIconSize(Context context, String key, int value)
    {
        putInt(context, "homescreen_icon_size", value);
    }

    public static int getCellCountX(Context context, String key, int defVal) {
        // Reads the second token: a missing key yields the default "0|defVal" and so defVal, while
        // a stored "4|5" gives 5.
        String preferenceString = get(context).getString(key, 0 + "|" + defVal);
        String[] preferenceTokens = preferenceString.split("\\|");

        int secondValue = defVal;
        try {
            secondValue = Integer.parseInt(preferenceTokens[1]);
        } catch (NumberFormatException ignored) {
            // leave value the same
        }

        return secondValue;
    }

    public static void putCellCountX(Context context, String key, int value) {
        String preferenceString = get(context).getString(key, 0 + "|" + 0);
        String[] preferenceTokens = preferenceString.split("\\|");
        // Keeps the first token and replaces the second, so writing 6 turns "4|5" into "4|6"; a
        // missing key starts from "0|0" and becomes "0|6".
        put(context).putString(key, preferenceTokens[0] + "|" + value).commit();
    }

    public static int getCellCountY(Context context, String key, int defVal) {
        // Reads the first token, the one putCellCountY writes: a stored "4|5" gives 4, and a
        // missing key gives defVal.
        String preferenceString = get(context).getString(key, defVal + "|" + 0);
        String[] preferenceTokens = preferenceString.split("\\|");

        int firstValue = defVal;
        try {
            firstValue = Integer.parseInt(preferenceTokens[0]);
        } catch (NumberFormatException ignored) {
            // leave value the same
        }

        return firstValue;
    }

    public static int getListValue(Context context, String key, int defVal) {
        // Same first-token parse as getCellCountY: a stored "2|0" gives 2, and a missing key or a
        // non-numeric token gives defVal.
        String preferenceString = get(context).getString(key, defVal + "|" + 0);
        String[] preferenceTokens = preferenceString.split("\\|");

        int firstValue = defVal;
        try {
            firstValue = Integer.parseInt(preferenceTokens[0]);
        } catch (NumberFormatException ignored) {
            // leave value the same
        }

        return firstValue;
    }

    public static void putCellCountY(Context context, String key, int value) {
        String preferenceString = get(context).getString(key, 0 + "|" + 0);
        String[] preferenceTokens = preferenceString.split("\\|");
        // Replaces the first token and keeps the second, so writing 7 turns "4|5" into "7|5"; a
        // missing key starts from "0|0" and becomes "7|0".
        put(context).putString(key, value + "|" + preferenceTokens[1]).commit();
    }

    public static String getString(Context context, String key, String defVal) {
        return get(context).getString(key, defVal);
    }

    public static void putString(Context context, String key, String value) {
        put(context).putString(key, value).commit();
    }

    public static void putStringSet(Context context, String key, @Nullable Set<String> set)
    {
        // By the SharedPreferences contract, a null set removes the key.
        put(context).putStringSet(key, set).commit();
    }
    public static Set<String> getStringSet(Context context, String key, @Nullable Set<String> set)
    {
        // By the SharedPreferences contract, the returned set must not be modified; copy it before
        // changing it.
        return get(context).getStringSet(key, set);
    }

    public static boolean getBoolean(Context context, String key, boolean defVal) {
        return get(context).getBoolean(key, defVal);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(context).putBoolean(key, value).commit();
    }

    public static long getLong(Context context, String key, long defVal) {
        return get(context).getLong(key, defVal);
    }

    public static void putLong(Context context, String key, long value) {
        put(context).putLong(key, value).commit();
    }

    public static int getInt(Context context, String key, int defVal) {
        return get(context).getInt(key, defVal);
    }

    public static void putInt(Context context, String key, int value) {
        put(context).putInt(key, value).commit();
    }

    public static boolean isEnabled(Context context) {
        return getBoolean(context, "enable", true);
    }

    public static WeatherInfo getWeatherData(Context context) {
        // Returns null when nothing is stored; otherwise the result is whatever
        // WeatherInfo.fromSerializedString builds from the stored string.
        String dataString = getString(context, "weather_data", null);
        WeatherInfo weatherInfo = null;
        if (dataString != null) {
            weatherInfo = WeatherInfo.fromSerializedString(context, dataString);
        }
        return weatherInfo;
    }

    public static void setWeatherData(Context context, WeatherInfo data) {
        putString(context, "weather_data", data.toSerializedString());
        // Both weather setters refresh last_update, so getLastUpdateTime reflects whichever of the
        // main or backup data was written last.
        putLong(context, "last_update", System.currentTimeMillis());
    }

    public static WeatherInfo getBackupWeatherData(Context context) {
        String backupDataString = getString(context, "backup_weather_data", null);
        WeatherInfo weatherInfo = null;
        if (backupDataString != null) {
            weatherInfo = WeatherInfo.fromSerializedString(context, backupDataString);
        }
        return weatherInfo;
    }

    public static void setBackupWeatherData(Context context, WeatherInfo data) {
        putString(context, "backup_weather_data", data.toSerializedString());
        putLong(context, "last_update", System.currentTimeMillis());
    }

    public static void clearWeatherData(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // Removes only the main data and its timestamp, leaving backup_weather_data in place;
        // apply writes asynchronously, unlike the commit-based setters.
        p.edit().remove("weather_data").apply();
        p.edit().remove("last_update").apply();
    }

    public static long getLastUpdateTime(Context context) {
        return getLong(context, "last_update", 0);
    }

    public static void clearLastUpdateTime(Context context) {
        // Sets the timestamp to 0, the same value getLastUpdateTime returns when the key is
        // absent.
        putLong(context, "last_update", 0);
    }

    public static String getLocationId(Context context) {
        return getString(context, "location_id", null);
    }

    public static void setLocationId(Context context, String value) {
        putString(context, "location_id", value);
    }

    public static String getLocationName(Context context) {
        return getString(context, "location_name", null);
    }

    public static void setLocationName(Context context, String value) {
        putString(context, "location_name", value);
    }

    public static int getUpdateInterval(Context context) {
        // update interval is saved as a string by the preference activity,
        // so a special case is required
        String valueString = getString(context, "update_interval", "1");
        return Integer.valueOf(valueString);
    }

    public static AbstractWeatherProvider getProvider(Context context) {
        // The value "0", which is also the default, creates an OpenWeatherMapProvider; any other
        // stored string creates the other provider.
        return (getString(context, "provider", "0").equals("0")
                ? new OpenWeatherMapProvider(context) : new YahooWeatherProvider(context));
    }

    public static String getProviderId(Context context) {
        return (getString(context, "provider", "0").equals("0") ? "Yahoo" : "OpenWeatherMap");
    }

    public static String getAPIKey(Context context) {
        String defKey = "YOUR_OWM_API_KEY";
        String key = getString(context, "owm_api_key", defKey);
        // A stored empty string falls back to the same placeholder default as a missing key.
        if (key.isEmpty()) key = defKey;
        return key;
    }

    public static boolean isMetric(Context context) {
        // units "0", the default, means metric, and getUnit maps that to 0 and anything else to 1.
        return getString(context, "units", "0").equals("0");
    }

    public static boolean isCustomLocation(Context context) {
        return getBoolean(context, "custom_location", false);
    }

    public static int getUnit(Context context) {
        return (isMetric(context) ? 0 : 1);
    }
    public static boolean areRoundIconsEnabled(Context context)
    {
        return getBoolean(context, "use_rounded_icons", true);
    }
    public static boolean areMaskedIconsEnabled(Context context)
    {
        return getBoolean(context, "use_masked_icons", false);
    }

    public static long getLastAlarmTime(Context context)
    {
        return getLong(context, "last_alarm", 0);
    }
    public static void setLastAlarmTime(Context context) {
        // Stores the current wall-clock time in milliseconds; getLastAlarmTime returns 0 until
        // this has been called once.
        putLong(context, "last_alarm", System.currentTimeMillis());
    }

    public static boolean widgetsUseFullSpace(Context context)
    {
        return getBoolean(context, "widgets_use_full_space", false);
    }
    public static boolean isTopSpaceReserved(Context context)
    {
        return getBoolean(context, "show_top_widget_card", true);
    }
    public static boolean isWaveToWake(Context context)
    {
        return getBoolean(context, "allow_wave_to_wake", false);
    }


}
