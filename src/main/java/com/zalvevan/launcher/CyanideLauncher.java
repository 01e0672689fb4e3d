package com.zalvevan.launcher;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.util.PinEntryViewSettings;
import com.zalvevan.launcher.util.ThemeHelper;
import com.zalvevan.launcher.util.fingerprint.settings.FingerprintActivitySettings;
import com.zalvevan.launcher.util.welcome.WelcomeActivity;

/**
 * The app's home activity. Holds the settings that views read as statics, reloads them on every
 * change that the settings screen forwards, and starts the welcome screens on the first run.
 */
public class CyanideLauncher extends Launcher {
    /**
     * Font families of the "app_font_style" list, by index.
     */
    private static final String[] FONT_FAMILIES = {"sans-serif", "sans-serif-light",
            "sans-serif-condensed", "serif", "monospace"};

    public static boolean mAppShortcutInUse;
    public static boolean mWidgetUseCustomColors;
    public static int mDeepShortcutsTextColor;
    public static int mDeepShortcutsBgColor;
    public static int mDeepShortcutsDividerColor;

    private CyanideDeviceProfile mCyanideDeviceProfile;
    /** The locked quick-bar app waiting for its fingerprint or PIN. */
    private ItemInfo mLockedApp;

    public static CyanideLauncher get(Context context) {
        return (CyanideLauncher) Launcher.getLauncher(context);
    }

    public static CyanideLauncher getInstance() {
        return (CyanideLauncher) sInstance;
    }

    /**
     * True while this app's process is the one the user sees.
     */
    public static boolean appInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance
                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    static void loadSettings(Context context) {
        int font = SettingsProvider.getFontStyle(context, "app_font_style", 0);
        mFontStyle = Typeface.create(FONT_FAMILIES[font < FONT_FAMILIES.length ? font : 0],
                Typeface.NORMAL);
        mLeftContactsStyle = SettingsProvider.getListValue(context, "left_contacts_style", 0);
        mAppLockLockMode = SettingsProvider.getListValue(context, "app_lock_lock_mode", 0);
        mShowForecast = SettingsProvider.getBoolean(context, "enable_forecast_notif", false);
        mShowCWNotif = SettingsProvider.getBoolean(context, "enable_current_notif", false);
        mWidgetUseGradientBackground = SettingsProvider.getBoolean(context,
                "top_card_use_gradient_background", false);
        mWidgetUseCustomColors = SettingsProvider.getBoolean(context,
                "top_card_use_custom_colors", false);
        mAppShortcutInUse = SettingsProvider.getBoolean(context, "custom_app_notification", false);
        mDeepShortcutsTextColor = SettingsProvider.getInt(context, "deep_shortcuts_text_color",
                Color.BLACK);
        mDeepShortcutsBgColor = SettingsProvider.getInt(context, "deep_shortcuts_background_color",
                Color.WHITE);
        mDeepShortcutsDividerColor = SettingsProvider.getInt(context,
                "deep_shortcuts_divider_color", ThemeHelper.CYANIDE_BLUE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadSettings(this);
        super.onCreate(savedInstanceState);
        mCyanideDeviceProfile = new CyanideDeviceProfile(this);
        if (!SettingsProvider.getBoolean(this, WelcomeActivity.WELCOME_DONE, false)) {
            startActivity(new Intent(this, WelcomeActivity.class));
        }
    }

    /**
     * Called by the settings screen for every changed key; null when all settings were cleared.
     */
    public void preferenceChanged(String key) {
        loadSettings(this);
        if (key == null) return;
        if (key.startsWith("top_") || key.equals("show_top_widget_card")) {
            mTopWidgetView.updateTopWidgetVisibility(SettingsProvider.isTopSpaceReserved(this));
        }
        if (key.startsWith("hotseat_") || key.equals("home_show_dock")) {
            getHotseat().updateBackground();
        }
        switch (key) {
            case "homescreen_icon_size":
            case "dock_icon_size":
            case "drawer_icon_size":
                mCyanideDeviceProfile.updateFromPreferences();
                break;
            case "left_contacts_style":
                updateFrequentContacts();
                break;
            case "allow_wave_to_wake":
                startBackgroundWork(BackgroundWorkerService.ACTION_SERVICES);
                break;
        }
    }

    /**
     * A locked app asks first, as the Security screen does before its list: by fingerprint
     * (request 200) in lock mode 0, else by PIN (request 300). onActivityResult starts it after a
     * match. With "left_quick_apps_bar_go_home" on, a start also returns to the home page.
     */
    public void onClickAppShortcut(View v, boolean locked) {
        if (!(v.getTag() instanceof ItemInfo)) return;
        ItemInfo info = (ItemInfo) v.getTag();
        if (locked) {
            mLockedApp = info;
            startActivityForResult(new Intent(this, mAppLockLockMode == 0
                    ? FingerprintActivitySettings.class : PinEntryViewSettings.class),
                    mAppLockLockMode == 0 ? 200 : 300);
        } else {
            startQuickApp(v, info);
        }
    }

    private void startQuickApp(View v, ItemInfo info) {
        if (startActivitySafely(v, new Intent(info.intent), info)
                && SettingsProvider.getBoolean(this, "left_quick_apps_bar_go_home", false)) {
            getWorkspace().moveToPageRightOfLeft(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ItemInfo info = mLockedApp;
        mLockedApp = null;
        if (info != null && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra(requestCode == 200 ? "result" : "resultPassword", false)) {
            startQuickApp(null, info);
        }
    }
}
