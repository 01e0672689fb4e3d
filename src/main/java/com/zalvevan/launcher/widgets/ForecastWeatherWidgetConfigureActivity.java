package com.zalvevan.launcher.widgets;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvevan.launcher.R;

/**
 * The configuration screen for the {@link ForecastWeatherWidget ForecastWeatherWidget} AppWidget.
 */
public class ForecastWeatherWidgetConfigureActivity extends Activity {

    /**
     * Per-widget titles are keyed by PREF_PREFIX_KEY plus the widget id, for example
     * "appwidget_42".
     */
    private static final String PREFS_NAME
            = "com.zalvevan.launcher.ForecastWeatherWIdget";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * Static so ForecastSetupFragment can read it. It holds the id from the most recent configure
     * launch.
     */
    public static int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    EditText mAppWidgetText;
    private TextView mWeatherSettings;

    // Write the title to the SharedPreferences object for this widget
    static void saveTitlePref(Context context, int appWidgetId, String text) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
        prefs.apply();
    }

    // Read the title from the SharedPreferences object for this widget.
    // If there is no preference saved, get the default from a resource
    static String loadTitlePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String titleValue = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
        if (titleValue != null) {
            return titleValue;
        } else {
            return context.getString(R.string.appwidget_text);
        }
    }

    static void resetWidgetPrefs(Context context, int appWidgetId) {
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.forecast_weather_widget_configure);

        // The fragment only reads mAppWidgetId when its button is clicked, so committing it before
        // the id is read below works.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.setCustomAnimations(R.animator.frag_slide_bottom_enter,
                R.animator.frag_slide_bottom_exit,
                R.animator.frag_slide_top_enter,
                R.animator.frag_slide_top_exit);
        Fragment fragment = new ForecastSetupFragment();
        transaction.replace(R.id.forecast_setup, fragment, "ForecastSEtupFragment");
        transaction.commit();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, the id keeps whatever value an earlier launch left in the static field.
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Finishing here returns the CANCELED result set above, so the host drops the widget.
            finish();
        }
    }
}
