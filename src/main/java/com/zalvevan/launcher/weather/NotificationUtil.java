/*
 * Builds and posts two ongoing weather notifications, one for current conditions and one for a
 * five-day forecast. Each send reads fresh weather data and display preferences from
 * SettingsProvider. A send method gets its Notification from a create method, which picks one of
 * three builder paths by API level and fills the body with RemoteViews from getCollapsedContent,
 * getDetailExpandedContent or getExpandedContent. Those views start from the dummy_weather layout
 * and switch to a real layout only when weather data exists. Condition icons are drawables named
 * "weather_" plus the condition code. On API 26 and up the constructor registers the channel that
 * the builders later post to.
 */
package com.zalvevan.launcher.weather;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zalvevan.launcher.HelpUtils;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.util.ThemeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationUtil {

    /**
     * Fixed notify IDs: posting again under the same ID replaces the earlier notification, so each
     * send updates its own notification in place instead of adding another.
     */
    static final int CURRENT_WEATHER_NOTIFICATION = 420;
    static final int FORECAST_WEATHER_NOTIFICATION = 421;
    /**
     * Used both to create the channel in the constructor and by the API 26+ builders, so the two
     * always refer to the same channel.
     */
    static final String WEATHER_NOTIF_CHANNEL = "weather_notification_channel";

    /**
     * Both notifications carry this group key, so the system can bundle them together.
     */
    private static final String WEATHER_GROUP = "weather_group";

    private final Context mContext;
    private final Resources mResources;
    /**
     * Filled lazily by getNotificationManager; the send methods look the service up themselves
     * instead of using this field.
     */
    private NotificationManager mNotificationManager;
    private NotificationChannel mWeatherChannel;

    public NotificationUtil(Context context){
        mContext = context;
        mResources = context.getResources();

        // Notification channels exist only from API 26, so the channel is created here with low
        // importance and badges on. Creating a channel whose ID already exists does not duplicate
        // it, so building this class more than once is harmless.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWeatherChannel = new NotificationChannel(WEATHER_NOTIF_CHANNEL,
                    context.getString(R.string.weather_notif_channel),
                    NotificationManager.IMPORTANCE_LOW);
            mWeatherChannel.setShowBadge(true);
            getNotificationManager().createNotificationChannel(mWeatherChannel);
        }
    }

    /**
     * Builds a new notification from the currently stored data on every call and posts it under
     * CURRENT_WEATHER_NOTIFICATION, replacing the previous one.
     */
    public void sendCurrentNotification() {
        ((NotificationManager) mContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .notify(CURRENT_WEATHER_NOTIFICATION, createCurrentNotification());
    }

    /**
     * Three paths by API level. The API 26+ path uses the channel and a large badge icon, and the
     * API 24+ path is the same without those two. Older releases go through NotificationCompat
     * with a drawable resource icon, a black accent and low priority. Only the two newer paths
     * honour the icon-mode preference.
     */
    private Notification createCurrentNotification(){
        Notification myNotification;
        WeatherInfo info = SettingsProvider.getWeatherData(mContext); // current weather
        // Icon modes: 0 is the condition icon, 1 is the temperature drawn as a bitmap, 2 is the
        // condition icon at minimum priority, and 3 is the fixed ic_qs_cyanide icon. Modes 0 to 2
        // need data and fall through to weather_na when info is null, while mode 3 works without
        // data.
        int iconMode = SettingsProvider.getListValue(mContext, "current_weather_notif_icon_mode", 0);
        boolean showOnLockScreen = SettingsProvider.getBoolean(mContext, "weather_notif_show_secure", false);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notificationBuilder = new Notification.Builder(mContext, WEATHER_NOTIF_CHANNEL)
                    .setOngoing(true)
                    .setBadgeIconType(Notification.BADGE_ICON_LARGE)
                    .setStyle(new Notification.DecoratedCustomViewStyle())
                    .setColor(0x1976D2)
                    .setGroup(WEATHER_GROUP)
                    .setCustomContentView(getCollapsedContent(info))
                    .setCustomBigContentView(getDetailExpandedContent(info));
            // condition icons
            if(iconMode == 0 && info != null){
                notificationBuilder.setSmallIcon(getConditionIcon(info.getConditionCode()));
            }else if(iconMode == 1 && info != null){ // temp icon mode
                // The temperature string is rendered into a 48dp bitmap by writeOnDrawable, so the
                // text itself becomes the status bar icon.
                notificationBuilder.setSmallIcon(Icon.createWithBitmap(writeOnDrawable(info.getTemp())));
            }else if(iconMode == 2 && info != null){ // status bar temp mode
                notificationBuilder.setSmallIcon(getConditionIcon(info.getConditionCode()));
                // Mode 2 differs from mode 0 only by this minimum priority.
                notificationBuilder.setPriority(Notification.PRIORITY_MIN);
            }else if(iconMode == 3){ // Cyanide icon mode
                notificationBuilder.setSmallIcon(R.drawable.ic_qs_cyanide);
            }else if(info == null){
                // Reached only when there is no weather data and the mode is not 3.
                notificationBuilder.setSmallIcon(R.drawable.weather_na);
            }
            // Public visibility lets the full content show on a secure lock screen; otherwise no
            // visibility is set here.
            if(showOnLockScreen) notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

            myNotification = notificationBuilder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Same rules as the API 26 path, minus the channel ID and badge icon type, which need
            // API 26.
            Notification.Builder notificationBuilder = new Notification.Builder(mContext)
                    .setOngoing(true)
                    .setStyle(new Notification.DecoratedCustomViewStyle())
                    .setColor(0x1976D2)
                    .setGroup(WEATHER_GROUP)
                    .setCustomContentView(getCollapsedContent(info))
                    .setCustomBigContentView(getDetailExpandedContent(info));
            // condition icons
            if(iconMode == 0 && info != null){
                notificationBuilder.setSmallIcon(getConditionIcon(info.getConditionCode()));
            }else if(iconMode == 1 && info != null){ // temp icon mode
                notificationBuilder.setSmallIcon(Icon.createWithBitmap(writeOnDrawable(info.getTemp())));
            }else if(iconMode == 2 && info != null){ // status bar temp mode
                notificationBuilder.setSmallIcon(getConditionIcon(info.getConditionCode()));
                notificationBuilder.setPriority(Notification.PRIORITY_MIN);
            }else if(iconMode == 3){ // Cyanide icon mode
                notificationBuilder.setSmallIcon(R.drawable.ic_qs_cyanide);
            }else if(info == null){
                notificationBuilder.setSmallIcon(R.drawable.weather_na);
            }
            if(showOnLockScreen) notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

            myNotification = notificationBuilder.build();
        } else {
            // condition icons
            int resID;
            // This path takes a resource ID instead of an Icon, so the drawable is looked up by
            // name directly, with weather_na when there is no data.
            if(info != null) {
                String condition_filename = "weather_" + info.getConditionCode();
                resID = mContext.getResources().getIdentifier(condition_filename, "drawable", mContext.getPackageName());
            }else{
                resID = R.drawable.weather_na;
            }
            // setContent supplies the collapsed RemoteViews on the compat builder. This path
            // ignores the icon mode and always uses low priority.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
                    .setOngoing(true)
                    .setSmallIcon(resID)
                    .setColor(0xFF000000)
                    .setGroup(WEATHER_GROUP)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setShowWhen(false)
                    .setContent(getCollapsedContent(info))
                    .setCustomBigContentView(getDetailExpandedContent(info));
            myNotification = notificationBuilder.build();
        }
        return myNotification;
    }

    /**
     * Rebuilds the forecast notification from current data and posts it under
     * FORECAST_WEATHER_NOTIFICATION, replacing the previous one.
     */
    public void sendForecastNotification() {
        ((NotificationManager) mContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .notify(FORECAST_WEATHER_NOTIFICATION, createForecastNotification());
    }

    /**
     * Mirrors createCurrentNotification, with three differences. On API 24+ the five-day strip
     * from getExpandedContent is the main content. Tapping opens WeatherActivity through
     * getContentIntent. There is no lock-screen visibility option, and the icon mode comes from
     * its own preference key.
     */
    private Notification createForecastNotification(){
        WeatherInfo info = SettingsProvider.getWeatherData(mContext); // current weather
        int iconMode = SettingsProvider.getListValue(mContext, "forecast_weather_notif_icon_mode", 0);
        Notification myForecast;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builderForecast = new Notification.Builder(mContext, WEATHER_NOTIF_CHANNEL)
                    .setOngoing(true)
                    .setGroup(WEATHER_GROUP)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setCustomContentView(getExpandedContent(info))
                    .setContentIntent(getContentIntent());
            // condition icons
            if(iconMode == 0 && info != null){
                builderForecast.setSmallIcon(getConditionIcon(info.getConditionCode()));
            }else if(iconMode == 1 && info != null){ // temp icon mode
                builderForecast.setSmallIcon(Icon.createWithBitmap(writeOnDrawable(info.getTemp())));
            }else if(iconMode == 2 && info != null){ // status bar temp mode
                builderForecast.setSmallIcon(getConditionIcon(info.getConditionCode()));
                builderForecast.setPriority(Notification.PRIORITY_MIN);
            }else if(iconMode == 3){ // Cyanide icon mode
                builderForecast.setSmallIcon(R.drawable.ic_qs_cyanide);
            }else if(info == null){
                builderForecast.setSmallIcon(R.drawable.weather_na);
            }
            myForecast = builderForecast.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Notification.Builder builderForecast = new Notification.Builder(mContext)
                    .setOngoing(true)
                    .setGroup(WEATHER_GROUP)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setCustomContentView(getExpandedContent(info))
                    .setContentIntent(getContentIntent());
            // condition icons
            if(iconMode == 0 && info != null){
                builderForecast.setSmallIcon(getConditionIcon(info.getConditionCode()));
            }else if(iconMode == 1 && info != null){ // temp icon mode
                builderForecast.setSmallIcon(Icon.createWithBitmap(writeOnDrawable(info.getTemp())));
            }else if(iconMode == 2 && info != null){ // status bar temp mode
                builderForecast.setSmallIcon(getConditionIcon(info.getConditionCode()));
                builderForecast.setPriority(Notification.PRIORITY_MIN);
            }else if(iconMode == 3){ // Cyanide icon mode
                builderForecast.setSmallIcon(R.drawable.ic_qs_cyanide);
            }else if(info == null){
                builderForecast.setSmallIcon(R.drawable.weather_na);
            }
            myForecast = builderForecast.build();
        } else {
            // condition icons
            int resID;
            if(info != null) {
                String condition_filename = "weather_" + info.getConditionCode();
                resID = mContext.getResources().getIdentifier(condition_filename, "drawable", mContext.getPackageName());
            }else{
                resID = R.drawable.weather_na;
            }
            // On releases before API 24 the strip is set only as the big content view, at minimum
            // priority.
            NotificationCompat.Builder builderForecast = new NotificationCompat.Builder(mContext)
                    .setOngoing(true)
                    .setSmallIcon(resID)
                    .setColor(0xFF000000)
                    .setShowWhen(false)
                    .setGroup(WEATHER_GROUP)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCustomBigContentView(getExpandedContent(info))
                    .setContentIntent(getContentIntent());
            myForecast = builderForecast.build();
        }
        return myForecast;
    }

    /**
     * Draws text centred in a transparent 48 by 48 dp ARGB bitmap, using the launcher font at 34dp
     * in CYANIDE_BLUE. It is used as the small icon in temperature mode.
     */
    public Bitmap writeOnDrawable(String text){
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ThemeHelper.CYANIDE_BLUE);
        paint.setTypeface(Launcher.mFontStyle);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(HelpUtils.convertDpToPixel(34.0F, mContext));

        int width = (int) HelpUtils.convertDpToPixel(48.0F, mContext);
        int height = (int) HelpUtils.convertDpToPixel(48.0F, mContext);
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        // With centre text alignment, x is the bitmap's horizontal middle.
        int xPos = (canvas.getWidth() / 2);
        // Baseline for vertical centring. Ascent is negative, so subtracting half of descent plus
        // ascent moves the baseline below the midline. Example: a 48px bitmap with ascent -32 and
        // descent 8 gives 24 - (8 - 32) / 2 = 36.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;

        canvas.drawText(text, xPos, yPos, paint);

        return bm;
    }

    // Starts from an empty dummy layout, replaced only when weather data is available.
    private RemoteViews getDetailExpandedContent(WeatherInfo info) {
        // When the location preference is off, the title shows the high_low_title string instead
        // of the city.
        boolean showLocation = SettingsProvider.getBoolean(mContext, "weather_notif_show_location", true);
        RemoteViews dummyContent = new RemoteViews(mContext.getPackageName(), R.layout.dummy_weather);
        // Colour preferences, where -1 is opaque white. Here the title defaults to CYANIDE_BLUE
        // and the info text to opaque red, while getCollapsedContent defaults all three colours to
        // white.
        int iconColor = SettingsProvider.getInt(mContext, "current_weather_notif_icon_color", -1);
        int titleTextColor = SettingsProvider.getInt(mContext, "current_weather_notif_title_text_color", ThemeHelper.CYANIDE_BLUE);
        int infoTextColor = SettingsProvider.getInt(mContext, "current_weather_notif_info_text_color", 0xFFFF0000);

        if(info != null) {
            // Click to update weather.
            Intent updateIntent = new Intent(mContext, WeatherService.class);
            // Tapping the condition icon sends this action to WeatherService to refresh the data.
            updateIntent.setAction("com.zalvevan.launcher.weather.ACTION_UPDATE");
            final PendingIntent update = PendingIntent.getService(mContext, 0, updateIntent, 0);

            // Null below API 23; it is only used inside the API 23+ branch below.
            Icon icon = getConditionIcon(info.getConditionCode());

            String condition_filename = "weather_" + info.getConditionCode();
            // Only the pre-API 23 branch uses this resource ID.
            int resID = mContext.getResources().getIdentifier(condition_filename, "drawable", mContext.getPackageName());

            String city;
            if(showLocation) {
                city = info.getCity();
            } else {
                city = mContext.getResources().getString(R.string.high_low_title);
            }
            String contentText = info.getFormattedHigh() + " | " + info.getFormattedLow();

            String currentWind = info.getFormattedWind();
            String sunriseValue = info.getSunrise();
            String sunsetValue = info.getSunset();
            // Temp - human readable time.
            String currentValue = info.getFormattedTemperature() + " - " + info.getTime();

            dummyContent = new RemoteViews(mContext.getPackageName(), R.layout.weather_notif_opened);
            // From API 23 the Icon is tinted with the preference colour. Older releases show the
            // plain drawable on a black container background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                icon.setTintList(ColorStateList.valueOf(iconColor));
                dummyContent.setImageViewIcon(R.id.currentIcon, icon);
            } else {
                dummyContent.setImageViewResource(R.id.currentIcon, resID);
                dummyContent.setInt(R.id.weather_notif_opened_container, "setBackgroundColor", 0xFF000000);
            }
            dummyContent.setTextViewText(R.id.city, city);
            // Replaces the city view's paint flags so the title is underlined.
            dummyContent.setInt(R.id.city, "setPaintFlags", Paint.UNDERLINE_TEXT_FLAG);
            dummyContent.setTextColor(R.id.city, titleTextColor);
            dummyContent.setTextViewText(R.id.current_conditions, contentText);
            dummyContent.setTextColor(R.id.current_conditions, infoTextColor);

            dummyContent.setTextViewText(R.id.current_wind_value, currentWind);
            dummyContent.setTextColor(R.id.current_wind_title, titleTextColor);
            dummyContent.setTextColor(R.id.current_wind_value, infoTextColor);

            dummyContent.setTextViewText(R.id.sunrise, sunriseValue);
            dummyContent.setTextColor(R.id.sunrise, infoTextColor);
            dummyContent.setTextColor(R.id.sunrise_title, titleTextColor);

            dummyContent.setTextViewText(R.id.sunset, sunsetValue);
            dummyContent.setTextColor(R.id.sunset, infoTextColor);
            dummyContent.setTextColor(R.id.sunset_title, titleTextColor);

            dummyContent.setTextViewText(R.id.currently_outside, currentValue);
            dummyContent.setTextColor(R.id.currently_outside, infoTextColor);
            dummyContent.setTextColor(R.id.currently_outside_title, titleTextColor);

            // Only the icon is a click target for the update request.
            dummyContent.setOnClickPendingIntent(R.id.currentIcon, update);
        }
        return dummyContent;
    }

    /**
     * Collapsed row: condition icon, a title line that is either the city or the high and low, and
     * the temperature followed by the condition text.
     */
    private RemoteViews getCollapsedContent(WeatherInfo info) {
        RemoteViews dummyContent = new RemoteViews(mContext.getPackageName(), R.layout.dummy_weather);
        boolean showLocation = SettingsProvider.getBoolean(mContext, "weather_notif_show_location", true);
        int iconColor = SettingsProvider.getInt(mContext, "current_weather_notif_icon_color", -1);
        int titleTextColor = SettingsProvider.getInt(mContext, "current_weather_notif_title_text_color", -1);
        int infoTextColor = SettingsProvider.getInt(mContext, "current_weather_notif_info_text_color", -1);

        if(info != null) {
            Icon icon = getConditionIcon(info.getConditionCode());
            String condition_filename = "weather_" + info.getConditionCode();
            int resID = mContext.getResources().getIdentifier(condition_filename, "drawable", mContext.getPackageName());
            // Temperature and condition are separated by two spaces, giving for example "21°
            // Cloudy".
            String current = info.getFormattedTemperature() + "  " + info.getCondition();

            String highlow = info.getFormattedHigh() + " | " + info.getFormattedLow();
            String city;
            if(showLocation) {
                city = info.getCity();
            } else {
                // Without location, the title shows the high and low, unlike the detail view,
                // which shows a fixed string.
                city = highlow;
            }

            dummyContent = new RemoteViews(mContext.getPackageName(), R.layout.weather_notif);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                icon.setTintList(ColorStateList.valueOf(iconColor));
                dummyContent.setImageViewIcon(R.id.currentIcon, icon);
            } else {
                dummyContent.setImageViewResource(R.id.currentIcon, resID);
            }
            dummyContent.setTextViewText(R.id.city, city);
            dummyContent.setTextColor(R.id.city, titleTextColor);
            dummyContent.setTextViewText(R.id.current_conditions, current);
            dummyContent.setTextColor(R.id.current_conditions, infoTextColor);
            // This check is at most API 23, while the icon check above is at least API 23, so on
            // API 23 the tinted icon appears on a black background.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                dummyContent.setInt(R.id.weather_notif_collapsed_container, "setBackgroundColor", 0xFF000000);
            }
        }
        return dummyContent;
    }

    /**
     * Builds the forecast strip. For each of five days it inflates notif_forecast, fills in the
     * day name, icon and low and high temperatures, and appends it to expanded_content in order.
     */
    private RemoteViews getExpandedContent(WeatherInfo info) {
        RemoteViews dummyContent = new RemoteViews(mContext.getPackageName(), R.layout.dummy_weather);

        if (info != null) {
            TimeZone myTimezone = TimeZone.getDefault();
            // The calendar starts at now in the default time zone, so the first entry is labelled
            // with today's weekday.
            Calendar calendar = new GregorianCalendar(myTimezone);
            ArrayList<WeatherInfo.DayForecast> forecasts = info.getForecasts();

            dummyContent = new RemoteViews(mContext.getPackageName(), R.layout.weather_notif_expanded);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                dummyContent.setInt(R.id.expanded_content, "setBackgroundColor", 0xFF000000);
            }
            // Reads indices 0 to 4, so info must hold at least five day forecasts.
            for (int i = 0; i < 5; i++) { // max 5 forecasts
                RemoteViews dayContent = new RemoteViews(mContext.getPackageName(), R.layout.notif_forecast);
                // Read again on each pass, but every day gets the same colours.
                int bgColor = SettingsProvider.getInt(mContext, "forecast_weather_notif_bg_color", -1);
                int textColor = SettingsProvider.getInt(mContext, "forecast_weather_notif_text_color", -1);
                int iconColor = SettingsProvider.getInt(mContext, "forecast_weather_notif_icon_color", -1);
                WeatherInfo.DayForecast d = forecasts.get(i);
                String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK,
                        Calendar.SHORT, Locale.getDefault());
                Icon icon = getConditionIcon(d.getConditionCode());
                // Low comes before high here, the reverse of the current-weather views.
                String dayTemps = d.getFormattedLow() + " | " + d.getFormattedHigh();

                String condition_filename = "weather_" + d.getConditionCode();
                int resID = mContext.getResources().getIdentifier(condition_filename, "drawable", mContext.getPackageName());

                dayContent.setTextViewText(R.id.content_item_day, dayName);
                dayContent.setTextColor(R.id.content_item_day, textColor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    icon.setTintList(ColorStateList.valueOf(iconColor));
                    dayContent.setImageViewIcon(R.id.content_item_image, icon);
                } else {
                    dayContent.setImageViewResource(R.id.content_item_image, resID);
                }
                dayContent.setTextViewText(R.id.content_item_temp, dayTemps);
                dayContent.setTextColor(R.id.content_item_temp, textColor);
                // roll advances only the weekday and wraps Saturday to Sunday. Starting on a
                // Friday, for example, the labels are Fri, Sat, Sun, Mon, Tue.
                calendar.roll(Calendar.DAY_OF_WEEK, true);
                // The background preference is honoured only from API 24; older releases get
                // black.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dayContent.setInt(R.id.expanded_content_item, "setBackgroundColor", bgColor);
                } else {
                    dayContent.setInt(R.id.expanded_content_item, "setBackgroundColor", 0xFF000000);
                }
                // addView appends, so the days appear in loop order.
                dummyContent.addView(R.id.expanded_content, dayContent);
            }
        }
        return dummyContent;
    }

    /**
     * Resolves the drawable "weather_<code>" in this package. It returns an Icon tinted
     * CYANIDE_BLUE on API 23 and up, and null below, so callers use it only behind an API level
     * check. The content views override this tint with the preference colour, but the small icons
     * keep it.
     */
    private Icon getConditionIcon(int conditionCode) {
        String iconName = "weather_" + conditionCode;
        int iconResid = mResources.getIdentifier(iconName, "drawable",
                mContext.getPackageName());
        Icon icon = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            icon = Icon.createWithResource(mContext, iconResid);
            icon.setTint(ThemeHelper.CYANIDE_BLUE);
        }
        return icon;
    }

    /**
     * Looks up and caches the manager on first use; only the constructor calls it.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    // Make sure that a click in the notification opens up an appropriate activity.
    private PendingIntent getContentIntent() {
        Intent intent = new Intent(mContext, WeatherActivity.class);
        // NEW_TASK is required when starting an activity from outside one. CLEAR_TASK empties any
        // existing task so that WeatherActivity becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and refreshes its intent
        // rather than creating another.
        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
