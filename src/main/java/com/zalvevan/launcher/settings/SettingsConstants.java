/*
 * Gathers the identifiers the launcher uses to name its stored settings, grouped by feature:
 * weather, left page, app lock, folders, top card, dock, drawer, hotseat, badges, gestures and the
 * animated clock. Most members are String constants whose values are lowercase snake_case names.
 * Two members break that pattern: one String holds an uppercase default value, and one int holds a
 * drawable resource id. The members hold no state and call nothing, so they need no call order.
 */
package com.zalvevan.launcher.settings;

import com.zalvevan.launcher.R;

/**
 * Fields in an interface are implicitly public, static and final. Each String here is initialised
 * from a literal, which makes it a compile-time constant that Java copies into every class using
 * it. A changed value takes effect in those classes only after they are recompiled.
 */
public interface SettingsConstants {

    /**
     * The string value, not the constant's name, is what any lookup sees. Renaming a constant
     * leaves its stored identity alone, but editing the literal gives it a new identity.
     */
    String FIRST_TIME_TO_LEFT = "first_time_to_left";

    String RUN_TUTORIAL_CHECK = "run_tutorial_check";

    /**
     * Unlike its neighbours, this value is written in uppercase and is used as a value rather than
     * as a name. It pairs with PREF_KEY_OWM_API_KEY, which is the name under which such a value
     * would be stored.
     */
    String DEFAULT_OWM_API_KEY = "YOUR_OWM_API_KEY";

    /**
     * Despite the DEFAULT_ prefix, this value is a lowercase snake_case name like the other keys.
     * It is not a default value like the uppercase literal above.
     */
    String DEFAULT_HOME_PAGE = "default_home_page";

    /**
     * The values in this group drop the PREF_KEY_ prefix, and several are short generic words such
     * as "provider", "enable" and "units". Any new key that shares a namespace with these must not
     * reuse those words.
     */
    String PREF_KEY_PROVIDER = "provider";
    String PREF_KEY_ENABLE = "enable";
    String PREF_KEY_LAST_UPDATE = "last_update";
    String PREF_KEY_UNITS = "units";
    String PREF_KEY_OWM_API_KEY = "owm_api_key";
    String PREF_KEY_UPDATE_INTERVAL = "update_interval";
    String PREF_KEY_LAST_ALARM = "last_alarm";
    String PREF_KEY_LOCATION_ID = "location_id";
    String PREF_KEY_LOCATION_NAME = "location_name";
    String PREF_KEY_WEATHER_DATA = "weather_data";
    String PREF_KEY_BACKUP_WEATHER_DATA = "backup_weather_data";
    String PREF_KEY_CUSTOM_LOCATION = "custom_location";
    /**
     * This value starts with "weather_" even though the constant name does not. For example, a
     * search for "custom_location_city" finds this value, but a search for "PREF_KEY_WEATHER"
     * finds nothing.
     */
    String PREF_KEY_CUSTOM_LOCATION_CITY = "weather_custom_location_city";

    String CUSTOM_PAGE_VISIBILITY = "custom_page_visibility";

    String LEFT_PAGE_IMMERSIVE_MODE = "left_page_immersive_mode";
    String LEFT_SHOW_CONTACTS_SCROLLER = "left_show_contacts_scroller";
    String LEFT_CONTACTS_ICON_SIZE = "left_contacts_icon_size";
    String LEFT_CONTACTS_SCROLLER_COUNT = "left_contacts_scroller_count";
    /**
     * The name says CONTACT, but the value says "contacts_". The two differ by one letter, so a
     * search by either spelling alone misses the other.
     */
    String CONTACT_FREQUENTS_TIMESTAMP = "contacts_frequents_timestamp";
    String LEFT_SHOW_QUICK_APPS_BAR = "left_show_quick_apps_bar";
    String LEFT_QUICK_APPS_BAR_GO_HOME = "left_quick_apps_bar_go_home";
    String LEFT_QUICK_BAR_SHORTCUTS = "left_quick_bar_shortcuts";
    String LEFT_PAGE_QUICK_CONTACTS = "left_page_quick_contacts";

    /**
     * The KEY_ prefix is dropped from the value, so this stores as "locked_apps". It is a
     * different key from LAUNCHER_LOCKED_APP_LIST below, which has its own value,
     * "launcher_locked_app_list".
     */
    String KEY_LOCKED_APPS = "locked_apps";
    String APP_LOCK_CODE = "app_lock_code";
    String APP_LOCK_LOCK_MODE = "app_lock_lock_mode";
    String LOCK_APP_FINGERPRINT = "lock_app_fingerprint";

    /**
     * Here the value keeps the "_preference_key" suffix from the name, and
     * EXTRACTED_COLORS_PREFERENCE_KEY below does the same. Most other keys carry no such suffix.
     */
    String WALLPAPER_ID_PREFERENCE_KEY = "wallpaper_id_preference_key";

    /**
     * These left-page weather keys each name one visual attribute. Each value is the constant name
     * in lowercase.
     */
    String LEFT_WEATHER_SHOW = "left_weather_show";
    String LEFT_WEATHER_ICON_TYPE = "left_weather_icon_type";
    String LEFT_WEATHER_ICON_COLOR = "left_weather_icon_color";
    String LEFT_WEATHER_BACKGROUND_COLOR = "left_weather_background_color";
    String LEFT_WEATHER_REFRESH_ICON_COLOR = "left_weather_refresh_icon_color";
    String LEFT_WEATHER_CITY_TEXT_COLOR = "left_weather_city_text_color";
    String LEFT_WEATHER_CURRENT_INFO_TEXT_COLOR = "left_weather_current_info_text_color";
    String LEFT_WEATHER_INFO_TITLE_TEXT_COLOR = "left_weather_info_title_text_color";
    String LEFT_WEATHER_INFO_SUMMARY_TEXT_COLOR = "left_weather_info_summary_text_color";

    /**
     * The current-weather and forecast notification groups below have nearly the same shape. The
     * current group has separate title and info text colours, while the forecast group has a
     * single text colour key.
     */
    String ENABLE_CURRENT_NOTIF = "enable_current_notif";
    String CURRENT_WEATHER_NOTIF_ICON_MODE = "current_weather_notif_icon_mode";
    String CURRENT_WEATHER_NOTIF_ICON_COLOR = "current_weather_notif_icon_color";
    String CURRENT_WEATHER_NOTIF_BG_COLOR = "current_weather_notif_bg_color";
    String CURRENT_WEATHER_NOTIF_TITLE_TEXT_COLOR = "current_weather_notif_title_text_color";
    String CURRENT_WEATHER_NOTIF_INFO_TEXT_COLOR = "current_weather_notif_info_text_color";

    String ENABLE_FORECAST_NOTIF = "enable_forecast_notif";
    String FORECAST_WEATHER_NOTIF_ICON_MODE = "forecast_weather_notif_icon_mode";
    String FORECAST_WEATHER_NOTIF_ICON_COLOR = "forecast_weather_notif_icon_color";
    String FORECAST_WEATHER_NOTIF_BG_COLOR = "forecast_weather_notif_bg_color";
    String FORECAST_WEATHER_NOTIF_TEXT_COLOR = "forecast_weather_notif_text_color";

    /**
     * These three options carry a "weather_notif_" prefix with no current or forecast part in
     * their names.
     */
    String WEATHER_NOTIF_SHOW_LOCATION = "weather_notif_show_location";
    String WEATHER_NOTIF_HIDE_BAR_AND_LS = "weather_notif_hide_bar_and_ls";
    String WEATHER_NOTIF_SHOW_SECURE = "weather_notif_show_secure";

    String KEY_HIDDEN_APPS = "hidden_apps";

    String DEEP_SHORTCUTS_TEXT_COLOR = "deep_shortcuts_text_color";
    String DEEP_SHORTCUTS_ICON_COLOR = "deep_shortcuts_icon_color";
    String DEEP_SHORTCUTS_DIVIDER_COLOR = "deep_shortcuts_divider_color";
    String DEEP_SHORTCUTS_BACKGROUND_COLOR = "deep_shortcuts_background_color";

    String SHOW_TOP_WIDGET_CARD = "show_top_widget_card";
    String WIDGETS_USE_FULL_SPACE = "widgets_use_full_space";

    String EXTRACTED_COLORS_PREFERENCE_KEY = "extracted_colors_preference_key";

    /**
     * In the folder group, plural FOLDERS_ALLOW_SWIPE_ACTIONS sits beside singular FOLDER_ names.
     * Each value copies its own constant name exactly.
     */
    String HIDE_FOLDER_NAME = "hide_folder_name";
    String FOLDER_BG_OPTIONS = "folder_bg_options";
    String FOLDER_ICON_TEXT_COLOR = "folder_icon_text_color";
    String FOLDER_BACKGROUND_COLOR = "folder_background_color";
    String FOLDER_STROKE_COLOR = "folder_stroke_color";
    String FOLDER_STROKE_WIDTH = "folder_stroke_width";
    String FOLDER_SWIPE_UP_ACTION = "folder_swipe_up_action";
    String FOLDERS_ALLOW_SWIPE_ACTIONS = "folders_allow_swipe_actions";
    String FOLDER_SORT_MODE = "folder_sort_mode";
    String FOLDER_PREVIEW_COLOR = "folder_preview_color";
    String FOLDER_STACK_TYPE = "folder_stack_type";
    String FOLDER_APP_GRID = "folder_app_grid";

    String LAUNCHER_LOCKED_APP_LIST = "launcher_locked_app_list";
    String LAUNCHER_CUSTOM_SORT_APP_LIST = "launcher_custom_sort_app_list";

    String TOP_CARD_USE_CUSTOM_COLORS = "top_card_use_custom_colors";
    String TOP_CARD_USE_GRADIENT_BACKGROUND = "top_card_use_gradient_background";
    String TOP_CARD_IMAGE_COLOR = "top_card_image_color";
    String TOP_CARD_TEXT_COLOR = "top_card_text_color";
    String TOP_CARD_INFO_TEXT_COLOR = "top_card_info_text_color";

    /**
     * The start, center and end colours sit beside a gradient orientation and a separate solid
     * colour. Both a gradient fill and a solid fill can therefore be described by these keys.
     */
    String TOP_WIDGET_CARD_START_BACKGROUND_COLOR = "top_widget_card_start_background_color";
    String TOP_WIDGET_CARD_END_BACKGROUND_COLOR = "top_widget_card_end_background_color";
    String TOP_WIDGET_CARD_CENTER_BACKGROUND_COLOR = "top_widget_card_center_background_color";
    String TOP_WIDGET_CARD_BACKGROUND_GRADIENT_ORIENTATION = "top_widget_card_background_gradient_orientation";
    String TOP_WIDGET_CARD_SOLID_BACKGROUND_COLOR = "top_widget_card_solid_background_color";

    /**
     * This is the only member that is not a String. It holds a drawable resource id taken from the
     * generated R class rather than a settings name.
     */
    int DEFAULT_HOTSEAT_BACKGROUND = R.drawable.default_hotseat_bg;

    String TOP_CARD_SHOW_EVENTS_PERIOD = "top_card_show_events_period";
    String TOP_CARD_WEATHER_IMAGE_STYLE = "top_card_weather_image_style";
    String TOP_CARD_VIEW_CHANGE_ANIMATION = "top_card_view_change_animation";
    String TOP_CARD_EVENTS_COUNT = "top_card_events_count";

    String FORECAST_WEATHER_WIDGET_TEXT_COLOR = "forecast_weather_widget_text_color";
    String FORECAST_WEATHER_WIDGET_ICON_TYPE = "forecast_weather_widget_icon_type";
    String FORECAST_WEATHER_WIDGET_ICON_COLOR = "forecast_weather_widget_icon_color";
    String FORECAST_WEATHER_WIDGET_BG_COLOR = "forecast_weather_widget_bg_color";

    /**
     * The value "drawer_search_bar" does not follow the constant name, which ends in ENABLED. Any
     * lookup by value has to use "drawer_search_bar".
     */
    String KEY_DRAWER_SEARCH_ENABLED = "drawer_search_bar";
    String SEARCH_BAR_BACKGROUND_COLOR = "search_bar_background_color";
    String SEARCH_BAR_VISIBILITY = "search_bar_visibility";

    String APP_FONT_STYLE = "app_font_style";

    /**
     * The value here is "dock_icon_count", not "dock_icons". KEY_DOCK_ICON_SIZE on the next lines
     * simply drops its KEY_ prefix.
     */
    String KEY_DOCK_ICONS = "dock_icon_count";
    String HOME_SHOW_DOCK = "home_show_dock";
    String KEY_DOCK_ICON_SIZE = "dock_icon_size";
    String KEY_DRAWER_ICON_SIZE = "drawer_icon_size";
    String KEY_HOMESCREEN_ICON_SIZE = "homescreen_icon_size";
    String KEY_HOMESCREEN_GRID = "homescreen_grid";
    String HOME_HIDE_LABELS = "home_hide_labels";
    String DOCK_HIDE_LABELS = "dock_hide_labels";
    String APP_DRAWER_HIDE_LABELS = "app_drawer_hide_labels";
    String APP_DRAWER_COLUMNS = "app_drawer_columns";
    String APP_DRAWER_ROWS = "app_drawer_rows";
    String APP_DRAWER_USE_SPRING_ANIMATION = "app_drawer_use_spring_animation";
    String HOME_ALLOW_WALLPAPER_SCROLL = "home_allow_wallpaper_scroll";
    String CUSTOM_CONTENT_PAGE_SWAP_ANIMATION = "custom_content_page_swap_animation";
    String CUSTOM_CONTENT_BACKGROUND_COLOR = "custom_content_background_color";
    String PAGE_EFFECT_SHOW_OUTLINES = "page_effect_show_outlines";

    String APP_DRAWER_APP_TEXT_COLOR = "app_drawer_app_text_color";
    String APP_DRAWER_APP_TEXT_SIZE = "app_drawer_app_text_size";

    String HOME_APP_TEXT_COLOR = "home_app_text_color";
    String HOME_APP_TEXT_SIZE = "home_app_text_size";

    String ICON_NORMALIZATION = "icon_normalization";

    /**
     * The hotseat keys use the same start, center and end plus orientation scheme as the top
     * widget card. They add a style key and a custom background key.
     */
    String HOTSEAT_BACKGROUND_GRADIENT_ORIENTATION = "hotseat_background_gradient_orientation";
    String HOTSEAT_START_BACKGROUND_COLOR = "hotseat_start_background_color";
    String HOTSEAT_CENTER_BACKGROUND_COLOR = "hotseat_center_background_color";
    String HOTSEAT_END_BACKGROUND_COLOR = "hotseat_end_background_color";
    String HOTSEAT_BACKGROUND_STYLE = "hotseat_background_style";
    String HOTSEAT_CUSTOM_BACKGROUND = "hotseat_custom_background";
    String HOTSEAT_BACKGROUND_COLOR = "hotseat_background_color";

    String BADGE_STYLE = "badge_style";
    String BADGE_ICONS = "badge_icons";
    String BADGE_COLOR = "badge_color";
    String BADGE_TEXT_COLOR = "badge_text_color";

    String ENABLE_NOTIF_GROUPING = "enable_notif_grouping";

    String ALL_APPS_FAST_SCROLL_COLOR = "all_apps_fast_scroll_color";
    String ALL_APPS_FAST_SCROLL_TEXT_COLOR = "all_apps_fast_scroll_text_color";
    /**
     * Unlike other KEY_ constants, these two values keep the "key_" prefix. For example,
     * KEY_HIDDEN_APPS stores as "hidden_apps", but this one stores as
     * "key_migration_src_workspace_size".
     */
    String KEY_MIGRATION_SRC_WORKSPACE_SIZE = "key_migration_src_workspace_size";
    String KEY_MIGRATION_SRC_HOTSEAT_COUNT = "key_migration_src_hotseat_count";

    String FIRST_APP_LAUNCH_CHECK = "first_app_launch_check";

    String HOME_SCREEN_IMMERSIVE_MODE = "home_screen_immersive_mode";
    String HOME_SCREEN_LOCK = "home_screen_lock";
    String ALLOW_WAVE_TO_WAKE = "allow_wave_to_wake";
    String CUSTOM_APP_NOTIFICATION = "custom_app_notification";
    String CUSTOM_APP_NOTIFICATION_SHORTCUTS = "custom_app_notification_shortcuts";
    String CUSTOM_APP_NOTIFICATION_BG_COLOR = "custom_app_notification_bg_color";

    String CUSTOM_THEME = "custom_theme";

    String APP_DRAWER_USE_PREDICTIVE_APPS = "app_drawer_use_predictive_apps";
    String APP_DRAWER_PREDICTIVE_APPS_USE_TWO_LINES = "app_drawer_predictive_apps_use_two_lines";
    String APP_DRAWER_LABEL_USE_TWO_LINES = "app_drawer_label_use_two_lines";

    String APP_DRAWER_RESET = "app_drawer_reset";

    String USE_MASKED_ICONS = "use_masked_icons";
    String USE_ROUNDED_ICONS = "use_rounded_icons";

    String FIRST_TIME_IN_APP_DRAWER = "first_time_in_app_drawer";

    String APP_DRAWER_BG_COLOR = "app_drawer_bg_color";

    /**
     * Button actions here carry the KEY_ prefix in their names, while gesture actions do not. In
     * the values, all of them end in "_action".
     */
    String SPREAD_GESTURE_ACTION = "spread_gesture_action";
    String PINCH_GESTURE_ACTION = "pinch_gesture_action";
    String DOUBLE_TAP_GESTURE_ACTION = "double_tap_gesture_action";
    String KEY_MENU_BUTTON_ACTION = "menu_button_action";
    String KEY_BACK_BUTTON_ACTION = "back_button_action";
    String KEY_HOME_BUTTON_ACTION = "home_button_action";
    String KEY_HOME_BUTTON_DEFAULT_SCREEN = "home_button_default_screen";

    String ALL_APP_SORT_MODE = "all_app_sort_mode";

    String LEFT_CONTACTS_STYLE = "left_contacts_style";
    String LEFT_CONTACTS_TEXT_COLOR = "left_contacts_text_color";
    String LEFT_CONTACTS_BACKGROUND_COLOR = "left_contacts_background_color";

    /**
     * These six keys cover every pairing of left, middle and right with down and up. Each value is
     * its constant name in lowercase.
     */
    String LEFT_DOWN_GESTURE_ACTION = "left_down_gesture_action";
    String LEFT_UP_GESTURE_ACTION = "left_up_gesture_action";
    String MIDDLE_DOWN_GESTURE_ACTION = "middle_down_gesture_action";
    String MIDDLE_UP_GESTURE_ACTION = "middle_up_gesture_action";
    String RIGHT_DOWN_GESTURE_ACTION = "right_down_gesture_action";
    String RIGHT_UP_GESTURE_ACTION = "right_up_gesture_action";

    String LEFT_PAGE_SWIPE_BAR_COLOR = "left_page_swipe_bar_color";
    String LEFT_PAGE_SWIPE_BAR_HEIGHT = "left_page_swipe_bar_height";

    String PAGE_TRANSITION_EFFECT = "page_transition_effect";

    String APP_ICON_PACK = "app_icon_pack";

    String PAGE_TRANSITION_FADE_ADJACENT_PAGES = "page_transition_fade_adjacent_pages";

    String PULL_UP_CARET_ICON_COLOR = "pull_up_caret_icon_color";

    String APP_BAR_ICON_SIZE = "app_bar_icon_size";
    String APP_BAR_BG_COLOR = "app_bar_bg_color";

    String KEY_SHOW_SHADOW = "show_shadow";

    String APPS_VIEW_SHOWN = "apps_view_shown";

    String APP_DRAWER_SEARCH_ICON_COLOR = "app_drawer_search_icon_color";
    String APP_DRAWER_SEARCH_TEXT_COLOR = "app_drawer_search_text_color";

    String ANIMATED_CLOCK_HOUR_HAND_COLOR = "animated_clock_hour_hand_color";
    String ANIMATED_CLOCK_MINUTE_HAND_COLOR = "animated_clock_minute_hand_color";
    String ANIMATED_CLOCK_SECOND_HAND_COLOR = "animated_clock_second_hand_color";
    String ANIMATED_CLOCK_OUTLINE_COLOR = "animated_clock_outline_color";
    /**
     * Of the animated clock keys, this is the one without a colour suffix. Each of the other four
     * names a hand or outline colour.
     */
    String ANIMATED_CLOCK_ICON = "animated_clock_icon";

    /**
     * This is the last key. Its value repeats its name in lowercase, like most entries above.
     */
    String APP_DRAWER_USE_LIGHT_STATUS_BAR = "app_drawer_use_light_status_bar";
}
