/*
 * Runs the forecast widget's setup screen: it loads the icon type and three colors from
 * SettingsProvider into preferences and writes each change back. Its add button builds the widget
 * and closes the host activity. The widget id comes from the static mAppWidgetId that
 * ForecastWeatherWidgetConfigureActivity sets from its launch intent, so that activity must have
 * read the id before the button is pressed. refreshSettings rebuilds the whole screen; it runs on
 * create and after each icon type change.
 */
package com.zalvevan.launcher.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.CyanidePreferenceFragment;
import com.zalvevan.launcher.settings.SettingsProvider;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class ForecastSetupFragment extends CyanidePreferenceFragment implements Preference.OnPreferenceChangeListener {

    private ListPreference mWeatherIconType;
    private ColorPickerPreference mForecastIconColor;
    private ColorPickerPreference mForecastTextColor;
    private ColorPickerPreference mForecastBgColor;
    private Preference mAddWidget;
    private Preference mUpdateWidget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshSettings();
    }

    /**
     * Clears the screen before inflating the XML, because adding the resource again would
     * otherwise append a second set of preferences on each refresh. Every listener is then
     * registered again on the new preference objects.
     */
    public void refreshSettings() {
        PreferenceScreen prefs = getPreferenceScreen();
        if (prefs != null) {
            prefs.removeAll();
        }
        addPreferencesFromResource(R.xml.forecast_setup_preference);

        // Initialize and setup toolbar
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Forecast Widget");
            // Treats the toolbar's first child as its title TextView; any other view type there
            // fails the cast.
            if (toolbar.getChildAt(0) != null) {
                TextView textView = (TextView) toolbar.getChildAt(0);
                textView.setTypeface(Launcher.mFontStyle);
            }
        }

        int intColor;
        String hexColor;

        // Add widget button on click listener
        mAddWidget = findPreference("add_widget_button");
        mAddWidget.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
                // Builds the widget's views for the id chosen in the configure activity, then
                // returns that id with RESULT_OK so the host keeps the widget instead of taking
                // the RESULT_CANCELED set when the activity was created.
                ForecastWeatherWidget.setupWeather(getActivity(), appWidgetManager, ForecastWeatherWidgetConfigureActivity.mAppWidgetId);

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ForecastWeatherWidgetConfigureActivity.mAppWidgetId);
                getActivity().setResult(Activity.RESULT_OK, resultValue);

                getActivity().finish();
                return true;
            }
        });

        // Update button
        if (ForecastWeatherWidget.mEnabled) {
            mAddWidget.setTitle("Update Widget");
        } else {
            mAddWidget.setTitle("Add Widget");
        }

        mWeatherIconType = (ListPreference) findPreference("forecast_weather_widget_icon_type");
        // Reads the saved type, with the first entry value as the default. The saved value must be
        // one of the entry values, since findIndexOfValue gives -1 otherwise.
        int type = mWeatherIconType.findIndexOfValue(SettingsProvider.getString(mContext, "forecast_weather_widget_icon_type",
                mWeatherIconType.getEntryValues()[0].toString()));
        mWeatherIconType.setValueIndex(type);
        mWeatherIconType.setOnPreferenceChangeListener(this);

        mForecastIconColor = (ColorPickerPreference) findPreference("forecast_weather_widget_icon_color");
        intColor = SettingsProvider.getInt(mContext, "forecast_weather_widget_icon_color", -1);
        // Formats the ARGB int as eight hex digits: the default -1 gives "#ffffffff", and the
        // background's default 0 gives "#00000000".
        hexColor = String.format("#%08x", (0xffffffff & intColor));
        mForecastIconColor.setSummary(hexColor);
        mForecastIconColor.setOnPreferenceChangeListener(this);

        mForecastTextColor = (ColorPickerPreference) findPreference("forecast_weather_widget_text_color");
        intColor = SettingsProvider.getInt(mContext, "forecast_weather_widget_text_color", -1);
        hexColor = String.format("#%08x", (0xffffffff & intColor));
        mForecastTextColor.setSummary(hexColor);
        mForecastTextColor.setOnPreferenceChangeListener(this);

        mForecastBgColor = (ColorPickerPreference) findPreference("forecast_weather_widget_bg_color");
        intColor = SettingsProvider.getInt(mContext, "forecast_weather_widget_bg_color", 0);
        hexColor = String.format("#%08x", (0xffffffff & intColor));
        mForecastBgColor.setSummary(hexColor);
        mForecastBgColor.setOnPreferenceChangeListener(this);

        // Set summaries
        updateIconPrefs();
    }

    private void updateIconPrefs() {
        updateSummary(mWeatherIconType, mWeatherIconType.getValue());
    }

    /**
     * Shows the entry label that pairs with value. The summary stays unchanged if value is not
     * among the entry values.
     */
    private void updateSummary(ListPreference pref, String value) {
        // Entry values and entries are parallel arrays, so the matched index picks the label; only
        // the first match is used.
        CharSequence[] array = pref.getEntryValues();
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                pref.setSummary(pref.getEntries()[i]);
                break;
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the preference keep the new value; any preference not handled here
        // is refused with false.
        boolean returnValue = true;
        if (preference == mForecastIconColor) {
            // The picker's value is parsed through its decimal string form and turned into the
            // library's ARGB hex string. It is then stored as an int under the same key the widget
            // reads.
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mActivity,
                    "forecast_weather_widget_icon_color",
                    intHex);
            preference.setSummary(hex);
        } else if (preference == mForecastTextColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mActivity,
                    "forecast_weather_widget_text_color",
                    intHex);
            preference.setSummary(hex);
        } else if (preference == mForecastBgColor) {
            String hex = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hex);
            SettingsProvider.putInt(mActivity,
                    "forecast_weather_widget_bg_color",
                    intHex);
            preference.setSummary(hex);
        } else if (preference == mWeatherIconType) {
            String value = (String) newValue;
            int index = mWeatherIconType.findIndexOfValue(value);
            mWeatherIconType.setSummary(mWeatherIconType.getEntries()[index]);
            mWeatherIconType.setValueIndex(index);
            // Rebuilds the screen so the toolbar, listeners and summaries reflect the new type.
            refreshSettings();
        } else {
            returnValue = false;
        }
        return returnValue;
    }
}
