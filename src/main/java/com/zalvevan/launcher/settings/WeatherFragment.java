/*
 * Builds the weather screen from R.xml.weather_preferences and keeps it in step with stored
 * settings. The colour rows and the city row get summaries at creation. A typed city is
 * intercepted by onPreferenceChange, searched on a worker thread while mProgress is shown, and the
 * chosen match is stored by setLocation. While the fragment is resumed, onSharedPreferenceChanged
 * maps each changed key to a WeatherService call or a Launcher flag.
 */
package com.zalvevan.launcher.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.weather.AbstractWeatherProvider;
import com.zalvevan.launcher.weather.AbstractWeatherProvider.LocationResult;
import com.zalvevan.launcher.weather.WeatherService;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

import java.util.List;

/**
 * Weather settings: service, API key, units, update interval, custom location with a city search
 * through the service, and the current and forecast notification options. Each stored change is
 * acted on at once: a new source of weather fetches again, a new interval reschedules, and the
 * notifications are posted, re-posted or removed.
 */
public class WeatherFragment extends CyanidePreferenceFragment implements
        Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /** Colour rows; NotificationUtil reads each with a default of white (-1). */
    private static final String[] COLOR_KEYS = {"current_weather_notif_icon_color",
            "current_weather_notif_title_text_color", "current_weather_notif_info_text_color",
            "forecast_weather_notif_icon_color", "forecast_weather_notif_bg_color",
            "forecast_weather_notif_text_color"};

    private EditTextPreference mCity;
    private ProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.weather_preferences);

        // The toolbar belongs to the host activity, and its first child is cast to the TextView
        // that shows the title.
        Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.weather_settings_title);
            if (toolbar.getChildAt(0) != null) {
                ((TextView) toolbar.getChildAt(0)).setTypeface(Launcher.mFontStyle);
            }
        }

        // Every key in COLOR_KEYS must be a ColorPickerPreference in the XML, or the cast fails.
        for (String key : COLOR_KEYS) {
            int color = SettingsProvider.getInt(mContext, key, -1);
            ColorPickerPreference picker = (ColorPickerPreference) findPreference(key);
            picker.setNewPreviewColor(color);
            picker.setSummary(ColorPickerPreference.convertToARGB(color));
        }

        mCity = (EditTextPreference) findPreference("weather_custom_location_city");
        // The summary starts as the stored label, such as "Oslo, NO" after setLocation has run
        // once.
        mCity.setSummary(mCity.getText());
        mCity.setOnPreferenceChangeListener(this);
        updateApiKeyPref();

        mProgress = new ProgressDialog(mActivity);
        mProgress.setMessage(getString(R.string.weather_location_searching));
        mProgress.setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so changes stored while
        // paused get no reaction here.
        SettingsProvider.get(mContext).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        SettingsProvider.get(mContext).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * The typed city is not stored as typed: it is searched with the chosen service, and the place
     * picked from the results is stored.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final String input = ((String) newValue).trim();
        // Blank input is rejected, and the stored text stays as it was.
        if (input.isEmpty()) return false;
        final AbstractWeatherProvider provider = SettingsProvider.getProvider(mContext);
        // The dialog cannot be cancelled, so the user waits for the search to finish.
        mProgress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getLocations runs off the main thread, and its list returns to the main thread
                // through runOnUiThread.
                final List<LocationResult> results = provider.getLocations(input);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        // The dialog is always dismissed, but the results are shown only if the
                        // fragment is still attached, since showLocations needs its context and
                        // strings.
                        if (isAdded()) showLocations(input, results);
                    }
                });
            }
        }).start();
        // The return is always false, so the typed text itself is never stored; setLocation later
        // writes the label with setText.
        return false;
    }

    /** A single match is taken at once; several are offered in a list. */
    private void showLocations(String input, final List<LocationResult> results) {
        if (results.isEmpty()) {
            Toast.makeText(mContext, getString(R.string.weather_location_not_found, input),
                    Toast.LENGTH_SHORT).show();
        } else if (results.size() == 1) {
            setLocation(results.get(0));
        } else {
            String[] labels = new String[results.size()];
            // labels[i] matches results.get(i), so the tapped index picks the result.
            for (int i = 0; i < labels.length; i++) labels[i] = label(results.get(i));
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.weather_location_pick_title)
                    .setItems(labels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setLocation(results.get(which));
                        }
                    })
                    .show();
        }
    }

    private static String label(LocationResult result) {
        // City "Oslo" with country "NO" gives "Oslo, NO"; with an empty country it gives just
        // "Oslo".
        return result.country.isEmpty() ? result.city : result.city + ", " + result.country;
    }

    private void setLocation(LocationResult result) {
        // The service's place id and the bare city are stored, while the row shows the label with
        // the country.
        SettingsProvider.setLocationId(mContext, result.id);
        SettingsProvider.setLocationName(mContext, result.city);
        // setText stores the label, which arrives in onSharedPreferenceChanged under
        // "weather_custom_location_city", matches no prefix there, and triggers nothing more.
        mCity.setText(label(result));
        mCity.setSummary(label(result));
        WeatherService.startUpdate(mContext);
    }

    /** The key is only used by OpenWeatherMap ("provider" "0"). */
    private void updateApiKeyPref() {
        // This runs at creation and again whenever "provider" changes.
        findPreference("owm_api_key").setEnabled(
                SettingsProvider.getString(mContext, "provider", "0").equals("0"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A null key names no single setting, so there is nothing to act on.
        if (key == null) return;
        switch (key) {
            case "provider":
                updateApiKeyPref();
                // Place ids belong to one service; the new one looks the place up by name.
                SettingsProvider.setLocationId(mContext, null);
                WeatherService.startUpdate(mContext);
                break;
            case "owm_api_key":
            case "units":
            case "custom_location":
                WeatherService.startUpdate(mContext);
                break;
            case "update_interval":
                WeatherService.scheduleUpdate(mContext);
                break;
            case "enable_current_notif":
                // The switch is mirrored into Launcher's static field before the notification is
                // posted or removed.
                Launcher.mShowCWNotif = prefs.getBoolean(key, false);
                if (Launcher.mShowCWNotif) {
                    WeatherService.startCurrentNotificationUpdate(mContext);
                } else {
                    WeatherService.removeCurrentNotification(mContext);
                }
                break;
            case "enable_forecast_notif":
                Launcher.mShowForecast = prefs.getBoolean(key, false);
                if (Launcher.mShowForecast) {
                    WeatherService.startForecastNotificationUpdate(mContext);
                } else {
                    WeatherService.removeForecastNotification(mContext);
                }
                break;
            default:
                // findPreference gives null for keys not on this screen, and instanceof passes
                // over them.
                Preference preference = findPreference(key);
                if (preference instanceof ColorPickerPreference) {
                    preference.setSummary(ColorPickerPreference.convertToARGB(
                            prefs.getInt(key, -1)));
                }
                // The other options only change how the notifications look: post them again.
                if (key.startsWith("current_weather_notif") || key.startsWith("weather_notif")) {
                    // A notification is posted again only while it is enabled, so with
                    // enable_forecast_notif false a change to forecast_weather_notif_bg_color only
                    // updates the summary.
                    if (prefs.getBoolean("enable_current_notif", false)) {
                        WeatherService.startCurrentNotificationUpdate(mContext);
                    }
                } else if (key.startsWith("forecast_weather_notif")
                        && prefs.getBoolean("enable_forecast_notif", false)) {
                    WeatherService.startForecastNotificationUpdate(mContext);
                }
        }
    }
}
