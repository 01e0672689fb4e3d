/*
 * Renders the launcher's custom side page: a search card, a weather card whose height animates to
 * reveal a daily or an hourly forecast list, a horizontal quick-app bar, and a horizontal contacts
 * scroller, each styled from stored settings. onFinishInflate binds the child views and applies
 * every setting once. After that, onSharedPreferenceChanged re-applies only the setting whose key
 * changed. Two AsyncTasks load data off the UI thread: GetAppInfo resolves stored intent URIs into
 * app icons for the bar, and FetchContacts reads one of two contact databases, chosen by a
 * launcher-wide style flag. Local broadcasts, registered a second after attach, redraw the weather
 * card or rebuild the bar, and several lists live in static fields shared by every page instance.
 */
package com.zalvevan.launcher;

import android.animation.ValueAnimator;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvevan.launcher.compat.LauncherActivityInfoCompat;
import com.zalvevan.launcher.contacts.Contact;
import com.zalvevan.launcher.contacts.ContactDatabaseHelper;
import com.zalvevan.launcher.contacts.ContactsAdapter;
import com.zalvevan.launcher.contacts.SimpleItemTouchHelperCallback;
import com.zalvevan.launcher.contacts.UserSelectedContactDatabaseHelper;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.util.AppAdapter;
import com.zalvevan.launcher.util.CurrentWeatherAdapter;
import com.zalvevan.launcher.util.CustomApp;
import com.zalvevan.launcher.util.CustomAppHeader;
import com.zalvevan.launcher.util.DividerItemDecoration;
import com.zalvevan.launcher.util.PackageUserKey;
import com.zalvevan.launcher.util.ThemeHelper;
import com.zalvevan.launcher.util.WeatherAdapter;
import com.zalvevan.launcher.weather.WeatherActivity;
import com.zalvevan.launcher.weather.WeatherInfo;
import com.zalvevan.launcher.weather.WeatherService;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The page is its own click listener and preference-change listener. onClick tells its four
 * sources apart by object identity, and onLongClick consumes nothing.
 */
public class CustomPage extends RelativeLayout implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener, View.OnLongClickListener {
    /**
     * Action for the local broadcast that makes mAppBarIconReceiver rebuild the bar from icons
     * that are already loaded, without rereading the shortcut preference.
     */
    public static final String APP_BAR_ICON_REFRESH = "com.zalvevan.launcher.APP)BAR_ICON_REFRESH";
    /**
     * Static, so these are shared by every CustomPage instance. mShortcuts keeps the last parsed
     * shortcut list between GetAppInfo runs.
     */
    public static List<CustomApp> appIcon;
    /**
     * Filled by FetchContacts when Launcher.mLeftContactsStyle is not 0. onFinishInflate sets it
     * to a new empty list, so inflating any page clears it for all of them.
     */
    public static ArrayList<Contact> mFrequentContacts;
    /**
     * Filled by FetchContacts when Launcher.mLeftContactsStyle is 0, from the user-selected
     * contacts database. It is replaced, not cleared, on each load.
     */
    public static ArrayList<Contact> mUserContacts;
    /**
     * Replaced element by element only when the parsed preference differs from it, so an unchanged
     * preference keeps the same list object across runs.
     */
    public static List<String> mShortcuts = new ArrayList<>();
    /**
     * Emptied when each GetAppInfo run begins and refilled from appIcon when it ends, so between
     * those two moments it is empty.
     */
    private List<CustomApp> appRefreshIcons;
    private CardView mCardView;
    private RecyclerView mWeatherRecycleView;
    private RecyclerView mCurrentWeatherRecycleView;
    /**
     * Collapsed height of the weather card in pixels. It is captured on the first global layout
     * after the card is shown, and both collapse animations return the card to it.
     */
    private int mMinHeight;
    private TextView currentCity;
    private Button forecastExpand;
    private Button nextTwentyFour;
    private TextView currentlyOutside;
    private TextView currentUpdateTime;
    private RelativeLayout mWeatherRecycleLayout;
    private RelativeLayout mCurrentWeatherRecycleLayout;
    private WeatherAdapter mWeatherAdapter;
    private CurrentWeatherAdapter mCurrentWeatherAdapter;
    /**
     * Default display height in pixels, read once in onFinishInflate. It is the expanded height of
     * the weather card, and a layout height equal to it is what the toggles treat as expanded.
     */
    private int mDisplayHeight;
    private TextView morningTitle;
    private TextView dayTitle;
    private TextView eveningTitle;
    private TextView nightTitle;
    private TextView morningTemp;
    private TextView dayTemp;
    private TextView eveningTemp;
    private TextView nightTemp;
    private TextView currentLow;
    private TextView currentHigh;
    private TextView highTitle;
    private TextView lowTitle;
    private TextView currentSunrise;
    private TextView currentSunset;
    private TextView sunsetTitle;
    private TextView sunriseTitle;
    private RelativeLayout mAppBarLayout;
    private RecyclerView mAppBarRecycler;
    /**
     * One decoration instance shared by the app-bar and contacts recyclers. FetchContacts removes
     * it before adding it, so reloads do not stack copies on the contacts list.
     */
    private DividerItemDecoration dividerItemDecoration;
    private PackageManager mPm;
    /**
     * Assigned only in GetAppInfo.onPostExecute. It is null until the bar has loaded once, and
     * onSharedPreferenceChanged uses that to load the bar the first time it is switched on.
     */
    public AppAdapter mAppsAdapter;
    private RelativeLayout mContactsLayout;
    public RecyclerView mContactsRecycler;
    public ContactsAdapter mContactsAdapter;
    /**
     * Set to true once the entrance animation has been scheduled, and never reset, so
     * animationEntrance does its work only once per page instance.
     */
    private boolean mFirstShow = false;
    private CyanideLauncher cyanideLauncher;
    private boolean mQuickContactsVisibility;
    /**
     * Last read value of left_show_quick_apps_bar. setupAppBar and setAppBarVisibility both
     * refresh it from settings.
     */
    private boolean mAppBarVisibility;
    private CardView mSearchCard;
    private ImageView mCurrentWeatherIcon;
    private LinearLayout mSearchButtonContainer;
    private LinearLayout mVoiceButtonContainer;
    /**
     * Last read value of search_bar_visibility. animationEntrance reads it so that it does not
     * fade in a search card the user has hidden.
     */
    private boolean mSearchVisibility;
    private ImageView mWeatherRefreshIcon;
    private Context mContext;
    /**
     * Last read value of left_weather_show. It gates both the height capture in
     * setLeftWeatherVisibility and the fade in animationEntrance.
     */
    private boolean mWeatherVisibility;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Fed every touch that reaches the page itself, by the touch listener set in onFinishInflate.
     * Only its fling callback acts.
     */
    private GestureDetector mPageGestureDetector;
    /**
     * Stored weather snapshot. When it is null the forecast buttons do nothing, the current icon
     * is tinted green, and the adapters get null lists. resetWeatherText reloads it.
     */
    private WeatherInfo mWeatherInfo;
    // Weather receiver, refresh weather UI
    private BroadcastReceiver mWeatherReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rereads the stored weather and rebuilds the texts, the icon and both forecast
            // adapters whenever WeatherService reports new data.
            resetWeatherText();
        }
    };
    /**
     * Receives the app bar update action and reruns the full GetAppInfo load, so edits to the
     * shortcut preference show up in the bar.
     */
    private BroadcastReceiver mAppBarReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateAppBar();
        }
    };
    // App bar icon refresh receiver
    private BroadcastReceiver mAppBarIconReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the bar from the icons of the last completed GetAppInfo run.
            // appRefreshIcons is only assigned in that task's onPreExecute, so this relies on the
            // task having run at least once.
            mAppBarRecycler.setAdapter(new AppAdapter(cyanideLauncher, getAppHeader(), appRefreshIcons));
        }
    };

    public CustomPage(Context context) {
        this(context, null);
    }

    public CustomPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads only state that does not need child views: the stored weather, the package manager,
     * the launcher activity and the local broadcast manager. Child views are looked up later, in
     * onFinishInflate.
     */
    public CustomPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Null when no weather has been saved yet. setupInitialLeftPageWeather then leaves the
        // texts empty and tints the icon to mark the missing data.
        mWeatherInfo = SettingsProvider.getWeatherData(context);
        mPm = mContext.getPackageManager();
        cyanideLauncher = CyanideLauncher.get(getContext());
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
    }

    /**
     * Runs once the layout's children exist, so every findViewById must come after super. The
     * divider, display height, contact lists and gesture detector are all created before
     * setInitialPreferences, which uses the divider and the display height.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mAppBarLayout = findViewById(R.id.app_bar_layout);
        mContactsLayout = findViewById(R.id.contacts_rl);
        mSearchCard = findViewById(R.id.search_card);
        mSearchButtonContainer = findViewById(R.id.search_button_container);
        mVoiceButtonContainer = findViewById(R.id.voice_button_container);

        mVoiceButtonContainer.setOnClickListener(this);
        mSearchButtonContainer.setOnClickListener(this);

        FrameLayout container = findViewById(R.id.page_flinger_container);
        // The flinger container starts hidden when the page is inflated.
        container.setVisibility(INVISIBLE);

        mAppBarRecycler = findViewById(R.id.app_bar_recycler_view);
        mAppBarRecycler.setHasFixedSize(true);
        // One right-in layout animation is shared by the app-bar and contacts recyclers. It plays
        // on their first layout and whenever scheduleLayoutAnimation is called on them.
        LayoutAnimationController controller = AnimationUtils
                .loadLayoutAnimation(getContext(), R.anim.layout_animation_right_in);
        mAppBarRecycler.setLayoutAnimation(controller);

        mContactsRecycler = findViewById(R.id.contacts_recycler_view);
        mContactsRecycler.setLayoutAnimation(controller);

        // Returning true claims the DOWN event, so the detector receives the rest of the gesture
        // through UP and can report a fling. Touches consumed by child views never reach this
        // listener.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPageGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.HORIZONTAL);
        // The display height measured here is passed to the expand animations as their target
        // height.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        mDisplayHeight = displaymetrics.heightPixels;
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        // Fresh static lists on each inflate. FetchContacts later replaces them with the database
        // results.
        mFrequentContacts = new ArrayList<>();
        mUserContacts = new ArrayList<>();
        mPageGestureDetector = new GestureDetector(mContext, new CustomPageGestureListener());
        setInitialPreferences();
    }

    /**
     * Order of setup: page background, search bar, weather card, app bar, then contacts.
     */
    private void setInitialPreferences() {
        setPageBackgroundColor();
        setupSearchBar();
        setupInitialLeftPageWeather();
        setupAppBar();
        // When the scroller is enabled this also starts FetchContacts, so contacts begin loading
        // during inflation.
        setContactsScrollerVisibility();
    }

    /**
     * Looks up the search card and its two buttons, registers this page as their click listener,
     * and then applies the stored background color and visibility.
     */
    private void setupSearchBar() {

        mSearchCard = findViewById(R.id.search_card);
        mSearchButtonContainer = findViewById(R.id.search_button_container);
        mVoiceButtonContainer = findViewById(R.id.voice_button_container);

        mVoiceButtonContainer.setOnClickListener(this);
        mSearchButtonContainer.setOnClickListener(this);

        setSearchBarColor();
        setSearchCardVisibility();
    }

    /**
     * Binds every weather view and fills the texts from mWeatherInfo when it is present. It builds
     * both forecast adapters, with null lists when no weather is stored, and then applies each
     * weather color and visibility setting. Both forecast list layouts start GONE, and the two
     * buttons read that state to decide whether they may open their list.
     */
    private void setupInitialLeftPageWeather() {

        mCardView = findViewById(R.id.weather_cardview);
        // Icon type 0 uses this color as a multiply filter, and type 1 shows the condition icon
        // uncolored. Any other type leaves the icon as it was.
        final int weatherIconColor = SettingsProvider.getInt(mContext, "left_weather_icon_color",
                Color.RED);
        final int weatherIconType = SettingsProvider.getListValue(mContext,
                "left_weather_icon_type", 0);

        mWeatherRefreshIcon = findViewById(R.id.weather_refresh);
        mWeatherRefreshIcon.setOnClickListener(this);
        mWeatherRecycleLayout = findViewById(R.id.weather_recycle_layout);
        mWeatherRecycleLayout.setVisibility(GONE);
        mWeatherRecycleView = findViewById(R.id.weather_recycler);
        mWeatherRecycleView.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false));
        mWeatherRecycleView.setHasFixedSize(true);

        mCurrentWeatherRecycleLayout = findViewById(R.id.current_weather_recycle_layout);
        mCurrentWeatherRecycleLayout.setVisibility(GONE);

        mCurrentWeatherRecycleView = findViewById(R.id.current_weather_recycler);
        RecyclerView.LayoutManager currentWeatherLayoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        mCurrentWeatherRecycleView.setHasFixedSize(true);
        mCurrentWeatherRecycleView.setLayoutManager(currentWeatherLayoutManager);

        mCurrentWeatherIcon = findViewById(R.id.currentIcon);
        if (mWeatherInfo == null) {
            // Green tint marks the no-data state. resetWeatherText clears it with a null tint list
            // once data arrives.
            mCurrentWeatherIcon.setImageTintList(ColorStateList.valueOf(Color.GREEN));
        }
        mCurrentWeatherIcon.setOnClickListener(this);

        currentCity = findViewById(R.id.current_city);
        lowTitle = findViewById(R.id.low_title);
        currentLow = findViewById(R.id.current_low);
        highTitle = findViewById(R.id.high_title);
        currentHigh = findViewById(R.id.current_high);
        sunriseTitle = findViewById(R.id.sunrise_title);
        currentSunrise = findViewById(R.id.current_sunrise);
        sunsetTitle = findViewById(R.id.sunset_title);
        currentSunset = findViewById(R.id.current_sunset);

        morningTemp = findViewById(R.id.morning_temp);
        dayTemp = findViewById(R.id.day_temp);
        eveningTemp = findViewById(R.id.evening_temp);
        nightTemp = findViewById(R.id.night_temp);

        morningTitle = findViewById(R.id.morning_title);
        currentlyOutside = findViewById(R.id.currently_outside);
        currentUpdateTime = findViewById(R.id.current_update_time);
        forecastExpand = findViewById(R.id.forecast_expand);
        dayTitle = findViewById(R.id.day_title);
        nightTitle = findViewById(R.id.night_title);
        eveningTitle = findViewById(R.id.evening_title);

        nextTwentyFour = findViewById(R.id.next_twenty_four);

        // Font Style
        currentUpdateTime.setTypeface(Launcher.mFontStyle);
        morningTitle.setTypeface(Launcher.mFontStyle);
        dayTitle.setTypeface(Launcher.mFontStyle);
        eveningTitle.setTypeface(Launcher.mFontStyle);
        nightTitle.setTypeface(Launcher.mFontStyle);
        forecastExpand.setTypeface(Launcher.mFontStyle);
        nextTwentyFour.setTypeface(Launcher.mFontStyle);
        currentCity.setTypeface(Launcher.mFontStyle);
        currentlyOutside.setTypeface(Launcher.mFontStyle);
        currentLow.setTypeface(Launcher.mFontStyle);
        currentHigh.setTypeface(Launcher.mFontStyle);
        currentSunrise.setTypeface(Launcher.mFontStyle);
        currentSunset.setTypeface(Launcher.mFontStyle);
        sunsetTitle.setTypeface(Launcher.mFontStyle);
        sunriseTitle.setTypeface(Launcher.mFontStyle);
        highTitle.setTypeface(Launcher.mFontStyle);
        lowTitle.setTypeface(Launcher.mFontStyle);
        morningTemp.setTypeface(Launcher.mFontStyle);
        dayTemp.setTypeface(Launcher.mFontStyle);
        eveningTemp.setTypeface(Launcher.mFontStyle);
        nightTemp.setTypeface(Launcher.mFontStyle);

        ArrayList<WeatherInfo.DayForecast> dayForecasts = null;
        ArrayList<WeatherInfo.HourForecast> hourForecasts = null;

        if (mWeatherInfo != null) {
            currentCity.setText(mWeatherInfo.getCity());
            // Shows the formatted temperature and the condition text joined by " - ".
            currentlyOutside.setText(mWeatherInfo.getFormattedTemperature() + " - " + mWeatherInfo.getCondition());
            currentUpdateTime.setText(mWeatherInfo.getTime());
            currentLow.setText(mWeatherInfo.getFormattedLow());
            currentHigh.setText(mWeatherInfo.getFormattedHigh());
            currentSunrise.setText(mWeatherInfo.getSunrise());
            currentSunset.setText(mWeatherInfo.getSunset());
            morningTemp.setText(mWeatherInfo.getFormattedMorning());
            dayTemp.setText(mWeatherInfo.getFormattedDay());
            eveningTemp.setText(mWeatherInfo.getFormattedEvening());
            nightTemp.setText(mWeatherInfo.getFormattedNight());

            if (weatherIconType == 0) {

                // mutate gives this drawable its own state, so the color filter is not shared with
                // other users of the same drawable resource.
                Drawable d = mWeatherInfo.getConditionIcon(0, mWeatherInfo.getConditionCode()).mutate();
                d.setColorFilter(weatherIconColor, PorterDuff.Mode.MULTIPLY);
                mCurrentWeatherIcon.setImageDrawable(d);
            } else if (weatherIconType == 1) {
                Drawable d = mWeatherInfo.getConditionIcon(1, mWeatherInfo.getConditionCode()).mutate();
                mCurrentWeatherIcon.setImageDrawable(d);
            }
            dayForecasts = mWeatherInfo.getForecasts();
            hourForecasts = mWeatherInfo.getHourForecasts();
        }

        // Fall-down layout animation for both forecast lists. The expand methods reschedule it so
        // the rows animate in as the card grows.
        LayoutAnimationController controller = AnimationUtils
                .loadLayoutAnimation(getContext(), R.anim.layout_animation_fall_down);

        mWeatherRecycleView.setLayoutAnimation(controller);
        mCurrentWeatherRecycleView.setLayoutAnimation(controller);

        // Both adapters are created even without weather data, with null forecast lists in that
        // case.
        mWeatherAdapter = new WeatherAdapter(mContext, dayForecasts);
        mCurrentWeatherAdapter = new CurrentWeatherAdapter(mContext, hourForecasts);

        mWeatherRecycleView.setAdapter(mWeatherAdapter);
        mCurrentWeatherRecycleView.setAdapter(mCurrentWeatherAdapter);

        // Clears any refresh spin still attached to the icon.
        mWeatherRefreshIcon.setAnimation(null);

        // Opens or closes the hourly list, but only while the daily list is GONE; with the daily
        // list open it shows a toast instead. It does nothing at all while no weather is stored.
        // This keeps at most one list open, because both lists share the card's height.
        nextTwentyFour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeatherInfo != null) {
                    if (mWeatherRecycleLayout.getVisibility() == View.GONE) {
                        toggleNextTwentyFour(mDisplayHeight);
                    } else
                        Toast.makeText(mContext, R.string.close_forecast_toast,
                                Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens or closes the daily list, but only while the hourly list is GONE; otherwise it
        // shows a toast. It does nothing while no weather is stored.
        forecastExpand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeatherInfo != null) {
                    if (mCurrentWeatherRecycleLayout.getVisibility() == View.GONE) {
                        toggleCardViewHeight(mDisplayHeight);
                    } else
                        Toast.makeText(mContext, R.string.close_hourly_toast,
                                Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Applied after all weather views are bound, so the null checks in each color setter find
        // their views. Visibility comes first because it starts the card height capture.
        setLeftWeatherVisibility();
        setLeftWeatherRefreshIconColor();
        setLeftWeatherCurrentCityTextColor();
        setLeftWeatherCurrentInfoTextColor();
        setLeftWeatherInfoTextColor();
        setLeftWeatherTitleTextColor();
        setWeatherCardColor();
        setLeftWeatherIcon();
    }

    /**
     * Sets a horizontal layout, adds the shared divider and, when the bar is enabled, starts
     * GetAppInfo. With the bar disabled no icons load here, and onSharedPreferenceChanged loads
     * them when the setting is switched on.
     */
    public void setupAppBar() {
        mAppBarVisibility = SettingsProvider.getBoolean(mContext, "left_show_quick_apps_bar", true);
        mAppBarRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mAppBarRecycler.addItemDecoration(dividerItemDecoration);
        if (mAppBarVisibility)
            new GetAppInfo().execute();
    }

    /**
     * Each call starts a new FetchContacts task, and the contacts adapter is replaced when that
     * task finishes.
     */
    private void setupContacts() {
        new FetchContacts().execute();
    }

    /**
     * Returns false, so any long press routed here is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    private void startSearch() {
        cyanideLauncher.onSearchRequested();
    }

    /**
     * Dispatches by comparing the clicked view against the four views this page registered itself
     * on. Any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == mWeatherRefreshIcon) {
            startWeatherRefresh();
        } else if (v == mCurrentWeatherIcon) {
            startWeatherSettings();
        } else if (v == mVoiceButtonContainer) {
            startVoiceSearch();
        } else if (v == mSearchButtonContainer) {
            startSearch();
        }
    }

    /**
     * Sends the web-search speech action to the global search activity's package when one is set.
     * If that start throws ActivityNotFoundException, it retries without a package through the
     * launcher's startActivitySafely.
     */
    private void startVoiceSearch() {
        try {
            SearchManager searchManager = (SearchManager) mContext
                    .getSystemService(Context.SEARCH_SERVICE);
            ComponentName activityName = searchManager.getGlobalSearchActivity();
            Intent intent = new Intent("android.speech.action.WEB_SEARCH");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (activityName != null) {
                intent.setPackage(activityName.getPackageName());
            }
            cyanideLauncher.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent("android.speech.action.WEB_SEARCH");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cyanideLauncher.startActivitySafely(mVoiceButtonContainer, intent, null);
        }
    }

    /**
     * Spins the refresh icon about its center at 700 ms per turn. A repeat count of 10 gives 11
     * turns, 7700 ms in all, and the end listener detaches the animation.
     */
    private void startWeatherRefresh() {
        RotateAnimation anim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(700);
        anim.setRepeatCount(10);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mWeatherRefreshIcon.setAnimation(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mWeatherRefreshIcon.startAnimation(anim);

        // mWeatherReceiver listens for WeatherService.ACTION_DATA_UPDATE and redraws the card when
        // that broadcast arrives.
        WeatherService.startUpdate(mContext);

    }

    /**
     * Opens the weather settings screen from a tap on the current condition icon.
     */
    private void startWeatherSettings() {
        mContext.startActivity(new Intent(mContext, WeatherActivity.class));
    }

    /**
     * The preference listener is registered at once. The three local receivers are registered only
     * after a 1000 ms delay, and only if the page is still attached then, so broadcasts sent during
     * that first second after attach are not received.
     */
    @Override
    public void onAttachedToWindow() { // AttachedToWindow
        super.onAttachedToWindow();
        SettingsProvider.get(getContext()).registerOnSharedPreferenceChangeListener(this);

        // Registration runs later on Launcher.mActionHandler. The attach check inside keeps a page
        // that has already detached from registering receivers that no later detach would remove.
        Launcher.mActionHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isAttachedToWindow()) return; // detached within the second
                // mAppBarReceiver reruns the full shortcut load, while mAppBarIconReceiver only
                // reuses the icons already loaded.
                mLocalBroadcastManager.registerReceiver(mAppBarReceiver, new IntentFilter(
                        "com.zalvevan.launcher.APP_BAR_UPDATE"));
                mLocalBroadcastManager.registerReceiver(mAppBarIconReceiver, new IntentFilter(
                        APP_BAR_ICON_REFRESH));
                // Weather Update
                mLocalBroadcastManager.registerReceiver(mWeatherReceiver,
                        new IntentFilter(WeatherService.ACTION_DATA_UPDATE));
            }
        }, 1000);
    }

    /**
     * Unregisters all three receivers even when the delayed registration never ran.
     * LocalBroadcastManager.unregisterReceiver does nothing for a receiver it does not hold.
     */
    @Override
    public void onDetachedFromWindow() { // DetachedFromWindow
        super.onDetachedFromWindow();
        SettingsProvider.get(getContext()).unregisterOnSharedPreferenceChangeListener(this);

        // Unregister your receivers
        if (mLocalBroadcastManager != null) {
            if (mWeatherReceiver != null)
                mLocalBroadcastManager.unregisterReceiver(mWeatherReceiver);
            if (mAppBarReceiver != null)
                mLocalBroadcastManager.unregisterReceiver(mAppBarReceiver);
            if (mAppBarIconReceiver != null)
                mLocalBroadcastManager.unregisterReceiver(mAppBarIconReceiver);
        }
    }

    /**
     * Each key re-reads only its own setting. A contacts text color or count change reloads the
     * whole contacts list and adapter.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key == null) return; // the settings file was cleared
        switch (key) {
            case "app_bar_bg_color":
                setAppBarBgColor();
                break;
            case "left_show_quick_apps_bar":
                setAppBarVisibility();
                // Switched off at creation, the bar loaded no icons yet.
                if (mAppBarVisibility && mAppsAdapter == null)
                    updateAppBar();
                break;
            case "left_show_contacts_scroller":
                setContactsScrollerVisibility();
                break;
            case "left_contacts_background_color":
                setContactsBarBgColor();
                break;
            case "search_bar_visibility":
                setSearchCardVisibility();
                break;
            case "search_bar_background_color":
                setSearchBarColor();
                break;
            case "left_weather_show":
                setLeftWeatherVisibility();
                break;
            // Both icon settings redraw the icon from the stored type and color together, so
            // either change gives the same result.
            case "left_weather_icon_type":
            case "left_weather_icon_color":
                setLeftWeatherIcon();
                break;
            case "left_weather_refresh_icon_color":
                setLeftWeatherRefreshIconColor();
                break;
            case "left_weather_city_text_color":
                setLeftWeatherCurrentCityTextColor();
                break;
            case "left_weather_current_info_text_color":
                setLeftWeatherCurrentInfoTextColor();
                break;
            case "left_weather_info_summary_text_color":
                setLeftWeatherInfoTextColor();
                break;
            case "left_weather_info_title_text_color":
                setLeftWeatherTitleTextColor();
                break;
            case "left_weather_background_color":
                setWeatherCardColor();
                break;
            case "custom_content_background_color":
                setPageBackgroundColor();
                break;
            case "left_contacts_text_color":
            case "left_contacts_scroller_count":
                setupContacts();
                break;
            // The bar's icons read the badge settings again when they are bound.
            case "badge_color":
            case "badge_style":
            case "badge_text_color":
                // The adapter is null until GetAppInfo has finished once, so badge changes made
                // before that are simply picked up at the first bind.
                if (mAppBarRecycler.getAdapter() != null) {
                    mAppBarRecycler.getAdapter().notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays the right-in layout animation on the page, then fades in the app bar, the contacts and
     * whichever of the weather and search cards are enabled. Each view is set VISIBLE when its
     * fade ends. A view whose alpha is already 1 finishes at once and just runs its end action.
     */
    public void animationEntrance() {

        if (!mFirstShow) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(),
                    R.anim.layout_animation_right_in);

            setLayoutAnimation(controller);
            scheduleLayoutAnimation();
            invalidate();

            if (mAppBarRecycler != null) {
                mAppBarRecycler.scheduleLayoutAnimation();
                mAppBarRecycler.invalidate();
                mAppBarRecycler.animate().alpha(1.0f).withEndAction(new Runnable() {

                    @Override
                    public void run() {
                        mAppBarRecycler.setVisibility(View.VISIBLE);
                    }
                });
            }

            if (mContactsRecycler != null) {
                mContactsRecycler.scheduleLayoutAnimation();
                mContactsRecycler.invalidate();
                mContactsRecycler.animate().alpha(1.0f).withEndAction(new Runnable() {

                    @Override
                    public void run() {
                        mContactsRecycler.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Hidden cards are skipped so that their end action does not make them VISIBLE again
            // against the user's setting.
            if (mCardView != null && mWeatherVisibility) {
                mCardView.setLayoutAnimation(controller);
                mCardView.scheduleLayoutAnimation();
                mCardView.invalidate();
                mCardView.animate().alpha(1.0f).withEndAction(new Runnable() {

                    @Override
                    public void run() {
                        mCardView.setVisibility(View.VISIBLE);
                    }
                });
            }

            if (mSearchCard != null && mSearchVisibility) {
                mSearchCard.setLayoutAnimation(controller);
                mSearchCard.scheduleLayoutAnimation();
                mSearchCard.invalidate();
                mSearchCard.animate().alpha(1.0f).withEndAction(new Runnable() {

                    @Override
                    public void run() {
                        mSearchCard.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Set only after everything has been scheduled; any later call returns without
            // animating.
            mFirstShow = true;
        }
    }

    public void setWeatherCardColor() {
        int color = SettingsProvider.getInt(mContext, "left_weather_background_color",
                0xFF263238);
        if (mCardView != null)
            mCardView.setCardBackgroundColor(color);
    }

    /**
     * The default of 0 is fully transparent in ARGB, so whatever lies behind the page shows
     * through.
     */
    public void setPageBackgroundColor() {
        setBackgroundColor(SettingsProvider.getInt(mContext, "custom_content_background_color", 0x0));
    }

    public void setAppBarBgColor() {
        // ARGB default: black with alpha 0x4A, about 29% opaque. The contacts bar uses the same
        // default.
        int color = SettingsProvider.getInt(mContext, "app_bar_bg_color", 0x4A000000);
        mAppBarLayout.setBackgroundColor(color);
    }

    /**
     * Refreshes both the flag and the layout's visibility. GetAppInfo also calls it after every
     * load, so the bar's visibility follows the setting even after a reload.
     */
    private void setAppBarVisibility() {

        mAppBarVisibility = SettingsProvider.getBoolean(mContext, "left_show_quick_apps_bar", true);
        mAppBarLayout.setVisibility(mAppBarVisibility ? View.VISIBLE : View.GONE);
    }

    public void setContactsBarBgColor() {
        int color = SettingsProvider.getInt(mContext, "left_contacts_background_color",
                0x4A000000);
        mContactsLayout.setBackgroundColor(color);
    }

    /**
     * Showing the scroller also reloads the contacts, while hiding it leaves the current adapter
     * in place.
     */
    public void setContactsScrollerVisibility() {
        mQuickContactsVisibility = SettingsProvider.getBoolean(mContext, "left_show_contacts_scroller",
                true);
        mContactsLayout.setVisibility(mQuickContactsVisibility ? View.VISIBLE : View.GONE);
        if (mQuickContactsVisibility)
            setupContacts();
    }

    public void setSearchBarColor() {
        int searchBg = SettingsProvider.getInt(mContext, "search_bar_background_color",
                Color.BLACK);
        if (mSearchCard != null) {
            mSearchCard.setCardBackgroundColor(ColorStateList.valueOf(searchBg));
        }
    }

    public void setSearchCardVisibility() {
        mSearchVisibility = SettingsProvider.getBoolean(mContext, "search_bar_visibility", true);
        if (mSearchCard != null)
            mSearchCard.setVisibility(mSearchVisibility ? VISIBLE : GONE);
    }

    /**
     * When the card is shown, waits 300 ms and then hooks the card's next layout pass. The
     * global-layout callback records its height as mMinHeight, and the pre-draw callback that
     * follows pins the layout height to that number if it is above 400 px. For example, a 520 px
     * card gets a fixed 520 px height, while a 380 px card keeps its original layout height. Both
     * listeners remove themselves, so each fires once.
     */
    public void setLeftWeatherVisibility() {
        mWeatherVisibility = SettingsProvider.getBoolean(mContext, "left_weather_show", true);
        mCardView.setVisibility(mWeatherVisibility ? VISIBLE : GONE);

        if (mWeatherVisibility)
            Launcher.mActionHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ViewTreeObserver vto = mCardView.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mMinHeight = mCardView.getHeight();
                            mCardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                    });
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            mCardView.getViewTreeObserver().removeOnPreDrawListener(this);
                            ViewGroup.LayoutParams layoutParams = mCardView.getLayoutParams();
                            if (mMinHeight > 400) {
                                layoutParams.height = mMinHeight;
                                mCardView.setLayoutParams(layoutParams);
                            }
                            return true;
                        }
                    });
                }
            }, 300);
    }

    /**
     * Each call starts a new GetAppInfo, which rereads the shortcut preference and replaces the
     * bar's adapter.
     */
    public void updateAppBar() {
        new GetAppInfo().execute();
    }

    /**
     * Builds a new header holding the edit-action drawable, which is handed to every AppAdapter
     * created on this page.
     */
    public CustomAppHeader getAppHeader() {
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_edit_action);
        CustomAppHeader customAppHeader = new CustomAppHeader();
        customAppHeader.setAppHeader(drawable);
        return customAppHeader;
    }

    /**
     * Colors the eight title labels. The null checks let this run even before
     * setupInitialLeftPageWeather has bound the views.
     */
    public void setLeftWeatherTitleTextColor() {
        int color = SettingsProvider.getInt(mContext, "left_weather_info_title_text_color",
                ThemeHelper.CYANIDE_BLUE);
        if (morningTitle != null)
            morningTitle.setTextColor(color);
        if (dayTitle != null)
            dayTitle.setTextColor(color);
        if (eveningTitle != null)
            eveningTitle.setTextColor(color);
        if (nightTitle != null)
            nightTitle.setTextColor(color);
        if (sunsetTitle != null)
            sunsetTitle.setTextColor(color);
        if (sunriseTitle != null)
            sunriseTitle.setTextColor(color);
        if (highTitle != null)
            highTitle.setTextColor(color);
        if (lowTitle != null)
            lowTitle.setTextColor(color);
    }

    /**
     * Colors both forecast buttons as well as the sunrise, sunset, high, low and four time-of-day
     * value fields.
     */
    public void setLeftWeatherInfoTextColor() {
        int color = SettingsProvider.getInt(mContext, "left_weather_info_summary_text_color",
                Color.WHITE);
        if (forecastExpand != null)
            forecastExpand.setTextColor(color);
        if (nextTwentyFour != null)
            nextTwentyFour.setTextColor(color);
        if (currentSunset != null)
            currentSunset.setTextColor(color);
        if (currentSunrise != null)
            currentSunrise.setTextColor(color);
        if (currentHigh != null)
            currentHigh.setTextColor(color);
        if (currentLow != null)
            currentLow.setTextColor(color);
        if (morningTemp != null)
            morningTemp.setTextColor(color);
        if (dayTemp != null)
            dayTemp.setTextColor(color);
        if (eveningTemp != null)
            eveningTemp.setTextColor(color);
        if (nightTemp != null)
            nightTemp.setTextColor(color);
    }

    public void setLeftWeatherCurrentCityTextColor() {
        int color = SettingsProvider.getInt(mContext, "left_weather_city_text_color",
                Color.WHITE);
        if (currentCity != null)
            currentCity.setTextColor(color);
    }

    /**
     * Colors the "currently outside" line and the update time together.
     */
    public void setLeftWeatherCurrentInfoTextColor() {
        int color = SettingsProvider.getInt(mContext, "left_weather_current_info_text_color",
                Color.WHITE);

        if (currentlyOutside != null)
            currentlyOutside.setTextColor(color);
        if (currentUpdateTime != null)
            currentUpdateTime.setTextColor(color);
    }

    /**
     * Tints the refresh icon through a single-color state list, so every view state uses the same
     * color.
     */
    public void setLeftWeatherRefreshIconColor() {
        int color = SettingsProvider.getInt(mContext, "left_weather_refresh_icon_color",
                Color.WHITE);
        if (mWeatherRefreshIcon != null)
            mWeatherRefreshIcon.setImageTintList(ColorStateList.valueOf(color));
    }

    /**
     * The expanded target is the full display height, so a card whose layout height was set to it
     * counts as expanded and is collapsed. Any other layout height expands it. The card's drawn
     * height is never compared: the page clamps it below the search card.
     */
    private void toggleCardViewHeight(int height) {
        if (mCardView.getLayoutParams().height != height) {
            expandView(height);
        } else {
            collapseView();
        }
    }

    /**
     * Animates the card's layout height from its current measured value down to mMinHeight and
     * hides the daily list. runOnUiThread runs at once when it is already on the UI thread, so the
     * list disappears while the card is still shrinking. For example, shrinking from 1920 to 520
     * leaves a layout height that no longer equals mDisplayHeight, so the next toggle expands the
     * card.
     */
    public void collapseView() {
        ValueAnimator anim = ValueAnimator.ofInt(mCardView.getMeasuredHeightAndState(), mMinHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mCardView.getLayoutParams();
                layoutParams.height = val;
                mCardView.setLayoutParams(layoutParams);
            }
        });
        anim.start();

        Launcher.getLauncher(getContext()).runOnUiThread(new Runnable() {
            public void run() {
                mWeatherRecycleLayout.setVisibility(GONE);
            }
        });
    }

    /**
     * Animates the layout height from the measured value up to the given height, usually
     * mDisplayHeight. Each frame keeps the daily list VISIBLE and schedules its fall-down
     * animation, and the last frame leaves the layout height equal to the target, which is what
     * the toggles check to mark the card as expanded.
     */
    public void expandView(int height) {
        ValueAnimator anim = ValueAnimator.ofInt(mCardView.getMeasuredHeightAndState(), height);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mCardView.getLayoutParams();
                layoutParams.height = val;
                mCardView.setLayoutParams(layoutParams);
                mWeatherRecycleLayout.setVisibility(VISIBLE);
                mWeatherRecycleView.scheduleLayoutAnimation();
                mWeatherRecycleView.invalidate();
            }
        });
        anim.start();
    }

    /**
     * Uses the same expanded test as toggleCardViewHeight, so the card counts as expanded when its
     * layout height equals the given display height.
     */
    private void toggleNextTwentyFour(int height) {
        if (mCardView.getLayoutParams().height != height) {
            showNextTwentyFour(height);
        } else {
            collapseNextTwentyFour();
        }
    }

    /**
     * Mirror of collapseView for the hourly list: it shrinks the card back to mMinHeight and hides
     * the hourly layout straight away.
     */
    public void collapseNextTwentyFour() {
        ValueAnimator anim = ValueAnimator.ofInt(mCardView.getMeasuredHeightAndState(), mMinHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mCardView.getLayoutParams();
                layoutParams.height = val;
                mCardView.setLayoutParams(layoutParams);
            }
        });
        anim.start();

        Launcher.getLauncher(getContext()).runOnUiThread(new Runnable() {
            public void run() {
                mCurrentWeatherRecycleLayout.setVisibility(GONE);
            }
        });
    }

    /**
     * Mirror of expandView for the hourly list. Every frame sets the height, keeps the hourly
     * layout VISIBLE and schedules its layout animation.
     */
    public void showNextTwentyFour(int height) {
        ValueAnimator anim = ValueAnimator.ofInt(mCardView.getMeasuredHeightAndState(), height);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mCardView.getLayoutParams();
                layoutParams.height = val;
                mCardView.setLayoutParams(layoutParams);
                mCurrentWeatherRecycleLayout.setVisibility(VISIBLE);
                mCurrentWeatherRecycleView.scheduleLayoutAnimation();
                mCurrentWeatherRecycleView.invalidate();
            }
        });
        anim.start();
    }

    /**
     * Redraws only the icon, from the stored type and color. While no weather is stored, or for a
     * type other than 0 or 1, the current drawable is left unchanged.
     */
    public void setLeftWeatherIcon() {
        final int weatherIconColor = SettingsProvider.getInt(mContext, "left_weather_icon_color",
                Color.RED);
        final int weatherIconType = SettingsProvider.getListValue(mContext,
                "left_weather_icon_type", 0);

        if (mWeatherInfo != null) {
            if (weatherIconType == 0) {
                Drawable d = mWeatherInfo.getConditionIcon(0, mWeatherInfo.getConditionCode());
                d.setColorFilter(weatherIconColor, PorterDuff.Mode.MULTIPLY);
                mCurrentWeatherIcon.setImageDrawable(d);
            } else if (weatherIconType == 1) {
                Drawable d = mWeatherInfo.getConditionIcon(1, mWeatherInfo.getConditionCode());
                mCurrentWeatherIcon.setImageDrawable(d);
            }
        }
    }

    /**
     * Rereads weather from settings and refills every text, the icon and both adapters. With no
     * stored weather the old texts stay, but the lists are given new adapters built on null.
     */
    public void resetWeatherText() {
        mWeatherInfo = SettingsProvider.getWeatherData(mContext);
        final int weatherIconColor = SettingsProvider.getInt(mContext, "left_weather_icon_color",
                Color.RED);
        final int weatherIconType = SettingsProvider.getListValue(mContext,
                "left_weather_icon_type", 0);

        ArrayList<WeatherInfo.DayForecast> dayForecasts = null;
        ArrayList<WeatherInfo.HourForecast> hourForecasts = null;

        if (mWeatherInfo != null) {
            currentCity.setText(mWeatherInfo.getCity());
            currentlyOutside.setText(mWeatherInfo.getFormattedTemperature() + " - " + mWeatherInfo.getCondition());
            currentUpdateTime.setText(mWeatherInfo.getTime());
            currentLow.setText(mWeatherInfo.getFormattedLow());
            currentHigh.setText(mWeatherInfo.getFormattedHigh());
            currentSunrise.setText(mWeatherInfo.getSunrise());
            currentSunset.setText(mWeatherInfo.getSunset());
            morningTemp.setText(mWeatherInfo.getFormattedMorning());
            dayTemp.setText(mWeatherInfo.getFormattedDay());
            eveningTemp.setText(mWeatherInfo.getFormattedEvening());
            nightTemp.setText(mWeatherInfo.getFormattedNight());

            // Drops the green tint given while no weather was stored.
            mCurrentWeatherIcon.setImageTintList(null);
            if (weatherIconType == 0) {
                Drawable d = mWeatherInfo.getConditionIcon(0, mWeatherInfo.getConditionCode());
                d.setColorFilter(weatherIconColor, PorterDuff.Mode.MULTIPLY);
                mCurrentWeatherIcon.setImageDrawable(d);
            } else if (weatherIconType == 1) {
                Drawable d = mWeatherInfo.getConditionIcon(1, mWeatherInfo.getConditionCode());
                mCurrentWeatherIcon.setImageDrawable(d);
            }

            dayForecasts = mWeatherInfo.getForecasts();
            hourForecasts = mWeatherInfo.getHourForecasts();
        }

        mWeatherAdapter = new WeatherAdapter(mContext, dayForecasts);
        mCurrentWeatherAdapter = new CurrentWeatherAdapter(mContext, hourForecasts);

        // The new adapters replace the old ones, so an open forecast list shows the new data right
        // away.
        mWeatherRecycleView.setAdapter(mWeatherAdapter);
        mCurrentWeatherRecycleView.setAdapter(mCurrentWeatherAdapter);

        mWeatherRefreshIcon.setAnimation(null);
    }

    /**
     * Collapses whichever forecast list is VISIBLE. The null checks allow a call before the
     * weather views have been bound.
     */
    public void closeWeatherLists() {
        if (mWeatherRecycleLayout != null && mWeatherRecycleLayout.getVisibility() == VISIBLE) {
            collapseView();
        }
        if (mCurrentWeatherRecycleLayout != null && mCurrentWeatherRecycleLayout.getVisibility() == VISIBLE) {
            collapseNextTwentyFour();
        }
    }

    /**
     * Applies badge changes only to app-bar children currently attached to the RecyclerView whose
     * tag is an AppInfo. One PackageUserKey is refilled for each child instead of allocating per
     * item. mAppsAdapter is only set in GetAppInfo's onPostExecute, so this expects that task to
     * have finished once.
     */
    public void updateIconBadges(Set<PackageUserKey> updatedBadges) {
        PackageUserKey packageUserKey = new PackageUserKey(null, null);
        if (mAppBarRecycler != null) {// Badges Inside App Bar
            int n = mAppBarRecycler.getChildCount();
            for (int i = 0; i < n; i++) {
                View child = mAppBarRecycler.getChildAt(i);
                if (child instanceof BubbleTextView) {
                    Object tag = child.getTag();
                    if (tag instanceof AppInfo) {
                        ItemInfo info = (ItemInfo) tag;
                        if (packageUserKey.updateFromItemInfo(info)) {
                            if (updatedBadges.contains(packageUserKey)) {
                                ((BubbleTextView) child).applyBadgeState(info, true);
                            }
                        }
                    }
                }
            }
            // After the attached children are updated in place, every item of the bar is marked
            // for rebinding.
            mAppsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The recycler setup runs on the UI thread, the database read and adapter creation run on a
     * background thread, and the adapter is attached back on the UI thread.
     * Launcher.mLeftContactsStyle 0 selects the user-selected contacts database and enables touch
     * reordering; any other value selects the frequent contacts database.
     */
    private class FetchContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Each load installs a new horizontal layout manager in place of the previous one.
            RecyclerView.LayoutManager contactsLayoutManager = new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL, false);
            mContactsRecycler.setHasFixedSize(true);
            mContactsRecycler.setLayoutManager(contactsLayoutManager);
            // Taken off first, so a reload does not add the divider a second time.
            mContactsRecycler.removeItemDecoration(dividerItemDecoration);
            mContactsRecycler.addItemDecoration(dividerItemDecoration);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (Launcher.mLeftContactsStyle == 0) {
                UserSelectedContactDatabaseHelper userSelectedContactDatabaseHelper = new UserSelectedContactDatabaseHelper(
                        mContext);
                // Replaces the static list, so every page that reads mUserContacts sees the new
                // contents.
                mUserContacts = userSelectedContactDatabaseHelper.listContacts();
                mContactsAdapter = new ContactsAdapter(mUserContacts, mContext);
                // The helper is closed after listContacts has returned its list, so the adapter
                // holds rows already read into memory.
                userSelectedContactDatabaseHelper.close();
            } else {
                ContactDatabaseHelper contactDatabaseHelper = new ContactDatabaseHelper(mContext);
                mFrequentContacts = contactDatabaseHelper.listContacts();
                mContactsAdapter = new ContactsAdapter(mFrequentContacts, mContext);
                contactDatabaseHelper.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mContactsRecycler.setAdapter(mContactsAdapter);

            // The touch helper is built on every load but attached only for user-selected
            // contacts; the frequent list gets none.
            ItemTouchHelper touchHelper = new ItemTouchHelper(
                    new SimpleItemTouchHelperCallback(mContactsAdapter));

            if (Launcher.mLeftContactsStyle == 0)
                touchHelper.attachToRecyclerView(mContactsRecycler);

            // Re-applied after every load, so the contacts bar shows the stored background whether
            // the load came from inflation or from a setting change.
            setContactsBarBgColor();

        }
    }

    /**
     * Builds the quick-app bar from the "left_quick_bar_shortcuts" preference. It holds intent
     * URIs joined by "##": "uriA##uriB" becomes ["uriA", "uriB"]. A missing or empty preference
     * keeps the static mShortcuts from the previous run. Entries that fail to parse, match no
     * activity, or whose package has no launcher activity, are skipped.
     */
    private class GetAppInfo extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both lists are replaced on the UI thread before the background work starts adding to
            // appIcon.
            appIcon = new ArrayList<>();
            appRefreshIcons = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            String shortcutStrings = SettingsProvider.getString(mContext, "left_quick_bar_shortcuts",
                    null);
            if (shortcutStrings != null && shortcutStrings.length() != 0) {
                List<String> newShortcutsList = new ArrayList<>(Arrays.asList(
                        TextUtils.split(shortcutStrings, "##")));
                // List equality compares the entries in order, so a reordered preference also
                // replaces the list.
                if (!newShortcutsList.equals(mShortcuts)) {
                    mShortcuts.clear();
                    mShortcuts.addAll(newShortcutsList);
                }
            }
            for (String s : mShortcuts) {

                Intent intent;
                try {
                    // Flags 0 parses the string as an ordinary intent URI. A malformed string
                    // throws and is skipped.
                    intent = Intent.parseUri(s, 0);
                } catch (URISyntaxException e) {
                    continue;
                }

                // Only the package of the first matching activity is used. The bar shows that
                // package's launcher activity, which can differ from the activity the URI named.
                List<ResolveInfo> pkgAppsList = mPm.queryIntentActivities(intent, 0);
                if (pkgAppsList.size() > 0) {
                    String packageName = pkgAppsList.get(0).activityInfo.packageName;
                    Intent appIntent = mPm.getLaunchIntentForPackage(packageName);
                    if (appIntent == null) continue; // a package without a launcher activity
                    ResolveInfo resolveInfo = mPm.resolveActivity(appIntent, 0);
                    // The icon is built from the package's launcher activity and filled from the
                    // shared icon cache of LauncherAppState.
                    ShortcutInfo shortcutInfo = new ShortcutInfo(
                            LauncherActivityInfoCompat.fromResolveInfo(resolveInfo, mContext), mContext);
                    shortcutInfo.updateIcon(mContext, LauncherAppState.getInstance(mContext).getIconCache(), false);

                    CustomApp customApp = new CustomApp();
                    customApp.setShortcutInfo(shortcutInfo);
                    // Added on the background thread; appIcon is read again only in onPostExecute,
                    // after this loop has finished.
                    appIcon.add(customApp);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {

            // Copies the loaded icons into appRefreshIcons so that mAppBarIconReceiver can rebuild
            // the bar later without loading again.
            appRefreshIcons.addAll(appIcon);

            // A new adapter on every run, holding the shared header and this run's icons.
            mAppsAdapter = new AppAdapter(cyanideLauncher, getAppHeader(), appIcon);
            mAppsAdapter.notifyDataSetChanged();
            mAppBarRecycler.setAdapter(mAppsAdapter);
            mAppBarRecycler.scrollToPosition(1);
            // Visibility and background color are re-applied after every load, so a reload keeps
            // both in step with settings.
            setAppBarVisibility();
            setAppBarBgColor();
        }
    }

    /**
     * Only flings act. onDown returns false, yet GestureDetector still reports flings, because the
     * page's touch listener returns true and keeps feeding it the whole gesture.
     */
    private class CustomPageGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        /**
         * A fling whose start x is greater than its end x (a right-to-left fling, for example from
         * 800 to 200) calls the workspace's moveToPageRightOfLeft. A left-to-right fling does
         * nothing. e1 can be null when the DOWN event was not seen, and then no move happens.
         * Returning true marks every fling as handled.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (e1 != null && e1.getX() < e2.getX()) {
            }
            if (e1 != null && e1.getX() > e2.getX()) {
                Launcher.getLauncher(getContext()).getWorkspace().moveToPageRightOfLeft(true);
            }
            return true;
        }
    }
}
