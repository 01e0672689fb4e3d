/*
 * Quick Settings tile that shows the stored weather and opens the weather screen when tapped. Each
 * time the tile starts listening, the weather is read again from SettingsProvider into
 * mWeatherInfo. It is then written to the tile as a temperature-and-condition label with a
 * matching icon. A tap closes the system dialogs, which collapses the shade, and then starts
 * WeatherActivity.
 */
package com.zalvevan.launcher.quicksettings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.weather.WeatherActivity;
import com.zalvevan.launcher.weather.WeatherInfo;

@SuppressLint("Override")
@TargetApi(Build.VERSION_CODES.N)
public class QSWeatherService extends TileService {

    /**
     * Set on each onStartListening; when it is null, updateWeather leaves the tile as it was.
     */
    private WeatherInfo mWeatherInfo;

    @Override
    public void onTileAdded() {
        super.onTileAdded();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        mWeatherInfo = SettingsProvider.getWeatherData(this);
        updateWeather();
    }

    @Override
    public void onClick() {
        super.onClick();
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        Intent weatherIntent = new Intent(this, WeatherActivity.class);
        // A service starts activities only in a new task.
        weatherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(weatherIntent);
    }

    private void updateWeather() {
        Tile tile = getQsTile();
        if (mWeatherInfo != null) {
            // The label joins the formatted temperature and the condition, so "21°" and "Sunny"
            // give "21° - Sunny".
            String currentWeather = mWeatherInfo.getFormattedTemperature() + " - " + mWeatherInfo.getCondition();
            Icon weatherIcon = getConditionIcon(mWeatherInfo.getConditionCode());
            tile.setLabel(currentWeather);
            tile.setIcon(weatherIcon);
            // The label and icon set above reach the tile only once updateTile is called.
            tile.updateTile();
        }
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    private Icon getConditionIcon(int conditionCode) {
        // The drawable is found by name, so condition code 32 looks up drawable weather_32;
        // getIdentifier returns 0 when no such drawable exists.
        int iconResid = getResources().getIdentifier("weather_" + conditionCode, "drawable", getPackageName());
        return Icon.createWithResource(this, iconResid);
    }
}
