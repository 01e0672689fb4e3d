/*
 * Builds the launcher's top-level settings screen from the settings_preferences XML, wires a few
 * entries to actions, and reports the state of several packages. onCreate inflates the entries,
 * caches them in fields, styles the toolbar, fills the version summary and drops entries depending
 * on which companion packages are installed. onResume refreshes the security icon from the stored
 * app lock code and schedules queryDefaultHome. onPreferenceTreeClick handles the version, plagued
 * and default-home entries, where areWeHome and setDefaultLauncher decide whether this app's
 * preferred-home setting is cleared before the home chooser is shown. The static get* methods
 * share one pattern that maps a package name to PACKAGE_ENABLED, PACKAGE_DISABLED or
 * PACKAGE_MISSING.
 */
package com.zalvevan.launcher.settings;

import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zalvevan.launcher.FakeCyanideActivity;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.util.RateTheApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as an OnPreferenceChangeListener, but onPreferenceChange returns false for every
 * change it receives.
 */
public class SettingsFragment extends CyanidePreferenceFragment implements Preference.OnPreferenceChangeListener
{
    public static final String MAGISK = "com.topjohnwu.magisk";
    public static final String PLAGUED_PACKAGE_NAME = "com.zalvevan.toxin";
    public static final String PACKAGE_NAME = "com.rogersb11.cyanide";
    public static final String SUPER_SU = "eu.chainfire.supersu";
    /**
     * Availability codes returned by getCyanideModsAvailability, getMagisk, getSuperSU and
     * getPlaguedEdition; only PACKAGE_ENABLED makes the matching is* helper return true.
     */
    public static final int PACKAGE_ENABLED = 0;
    public static final int PACKAGE_DISABLED = 1;
    public static final int PACKAGE_MISSING = 2;


    Preference mGeneral;
    Preference mRestartLauncher;
    Preference mDesktop;
    Preference mDock;
    Preference mDrawer;
    Preference mCustomContent;
    Preference mFolders;
    Preference mGestures;
    Preference mCustomShortcuts;
    Preference mWeather;
    Preference mCyanideMods;
    Preference mCyanidePlagued;
    Preference mSecuritySettings;
    Preference mIcons;

    Preference mDefaultHome;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; queryDefaultHome uses it for its one-second delay.
     */
    private Handler mHandler = new Handler();
    private Preference mRootAccess;

    private static final String PREF_CYANIDE_CAT = "pref_cyanide_category";
    private static final String PREF_GENERAL = "pref_general";
    private static final String PREF_DESKTOP = "pref_desktop";
    private static final String PREF_DOCK = "pref_dock";
    private static final String PREF_CUSTOM_CONTENT = "pref_custom_content";
    private static final String PREF_DRAWER = "pref_drawer";
    private static final String PREF_FOLDERS = "pref_folders";
    private static final String PREF_GESTURES = "pref_gestures";
    private static final String PREF_CUSTOM_SHORTCUTS = "pref_custom_shortcuts";
    private static final String PREF_WEATHER_SETTINGS = "pref_weather_settings";
    private static final String PREF_CYANIDEMODS = "pref_cyanidemods";
    private static final String PREF_CYANIDE_PLAGUED = "pref_cyanide_plagued";
    private static final String PREF_SECURITY = "pref_security";
    private static final String PREF_ICONS = "pref_icons";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preferences);

        // The toolbar is styled only when the host activity has one; its first child is cast to
        // TextView so the launcher font can be applied to it.
        if(getActivity().findViewById(R.id.toolbar) != null)
        {
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
            new RateTheApp(getActivity()).app_launched(getActivity());
            if(toolbar != null) {
                toolbar.setTitle(R.string.app_settings_title);
                if(toolbar != null && toolbar.getChildAt(0) != null)
                    ((TextView)toolbar.getChildAt(0)).setTypeface(Launcher.mFontStyle);
            }
        }

        PreferenceCategory catCyanide = (PreferenceCategory)findPreference(PREF_CYANIDE_CAT);
        mCustomContent = findPreference(PREF_CUSTOM_CONTENT);
        mCyanideMods = findPreference(PREF_CYANIDEMODS);
        mDesktop = findPreference(PREF_DESKTOP);
        mDock = findPreference(PREF_DOCK);
        mDrawer = findPreference(PREF_DRAWER);
        mFolders = findPreference(PREF_FOLDERS);
        mGeneral = findPreference(PREF_GENERAL);
        mGestures = findPreference(PREF_GESTURES);
        mCustomShortcuts = findPreference(PREF_CUSTOM_SHORTCUTS);
        mWeather = findPreference(PREF_WEATHER_SETTINGS);
        mCyanidePlagued = findPreference(PREF_CYANIDE_PLAGUED);
        mSecuritySettings = findPreference(PREF_SECURITY);
        mRestartLauncher = findPreference("restart_launcher");
        mIcons = findPreference(PREF_ICONS);


        // The restart entry is looked up by a literal key rather than a constant, so its key must
        // match the one in settings_preferences.
        mRestartLauncher.setIcon(R.drawable.ic_restart);
        mRestartLauncher.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Killing this app's own process ends the launcher and this screen at once;
                // nothing after this call runs in the process.
                Process.killProcess(Process.myPid());
                return true;
            }
        });



        Preference mAppVersion = findPreference("cyanide_app_version");
        // Stays empty if the package lookup fails, in which case the summary reads "Version " with
        // nothing after it.
        String versionName = "";
        try {
            versionName = getActivity().getApplicationContext().getPackageManager().getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mAppVersion.setSummary("Version " +  versionName);

        mDefaultHome = findPreference("default_home");

        // The mods entry stays only when the package in PACKAGE_NAME is installed and enabled; a
        // disabled or missing package removes it.
        if (isThisCyanide(mContext)) {
            mCyanideMods = findPreference(PREF_CYANIDEMODS);
        } else {
            removePreference(PREF_CYANIDEMODS);
        }

        // When the plagued edition is installed and enabled, its store entry is removed from the
        // category and the version entry gets the plagued title and icon; otherwise the entry
        // stays and its click opens the store page.
        if (!isPlaguedInstalled(mContext)) {
            mCyanidePlagued = findPreference(PREF_CYANIDE_PLAGUED);
        } else {
            PreferenceCategory category = (PreferenceCategory)findPreference(PREF_CYANIDE_CAT);
            category.removePreference(findPreference(PREF_CYANIDE_PLAGUED));
            mAppVersion.setTitle("CyanideLauncher Plagued");
            mAppVersion.setIcon(R.drawable.ic_launcher_home_plagued);
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if(toolbar != null) {
            toolbar.setTitle(R.string.app_settings_title);
            if(toolbar != null && toolbar.getChildAt(0) != null)
                ((TextView)toolbar.getChildAt(0)).setTypeface(Launcher.mFontStyle);
        }

        // Only the literal text "NULL" shows the unlocked icon; any other value, including the
        // empty default used when nothing is stored, shows the locked icon.
        String app_lock = SettingsProvider.getString(getActivity(), "app_lock_code", "");
        if(app_lock.equals("NULL"))
            mSecuritySettings.setIcon(R.drawable.ic_security_unlocked);
        else
            mSecuritySettings.setIcon(R.drawable.ic_security_locked);
        // The home-app summary is filled in asynchronously, about a second later (see
        // queryDefaultHome), at the first show and again on return, e.g. from the home app chooser.
        queryDefaultHome();
    }
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().setCustomAnimations(R.animator.frag_slide_top_enter, R.animator.frag_slide_bottom_exit, R.animator.frag_slide_bottom_enter, R.animator.frag_slide_top_exit);
        boolean returnValue = false;

        if(preference == mRestartLauncher)
            Process.killProcess(Process.myPid());

        // The version entry opens the launcher's store listing through an ACTION_VIEW intent.
        if(preference == findPreference("cyanide_app_version")) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.zalvevan.launcher"));
            startActivity(intent);
        }

        // Opens the store listing for PLAGUED_PACKAGE_NAME; onCreate keeps this entry only while
        // that package is not installed and enabled.
        if(preference == mCyanidePlagued)
        {
            Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id="+PLAGUED_PACKAGE_NAME));
            startActivity(i);
        }

        // If this app is already a preferred home, its preferred activities are cleared first, so
        // the system asks again instead of going straight to it; either way the chooser is started
        // and the summary is queried again, which lands about a second later.
        if(preference == mDefaultHome) {
            if(!areWeHome())
            setDefaultLauncher();
                else {
                getPackageManager().clearPackagePreferredActivities(mActivity.getPackageName());
                setDefaultLauncher();
            }
            queryDefaultHome();
            returnValue = true;
        }

        // Only the default-home entry is consumed here; every other click, including the version
        // and plagued entries that already started an activity, falls through to the superclass.
        return !returnValue ? super.onPreferenceTreeClick(preferenceScreen, preference) : returnValue;
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object o)
    {
        // Returning false tells the framework not to store the new value for any preference this
        // listener is attached to.
        return false;
    }

    /**
     * True only for an installed, enabled package; a disabled package counts the same as a missing
     * one.
     */
    public static boolean isThisCyanide(Context context) {
        return getCyanideModsAvailability(context) == PACKAGE_ENABLED;
    }

    /**
     * NameNotFoundException from getPackageInfo means PACKAGE_MISSING. For an installed package, a
     * user-disabled or disabled state gives PACKAGE_DISABLED, and every other state, including the
     * default state, gives PACKAGE_ENABLED.
     */
    public static int getCyanideModsAvailability(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            // Check if this package is disabled
            int enabled = pm.getApplicationEnabledSetting(PACKAGE_NAME);
            if (enabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                    enabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                return PACKAGE_DISABLED;
            } else {
                return PACKAGE_ENABLED;
            }
        }
        return PACKAGE_MISSING;
    }

    public static boolean isMagiskInstalled(Context context) {
        return getMagisk(context) == PACKAGE_ENABLED;
    }

    /**
     * Same three-way test as getCyanideModsAvailability, applied to the package in MAGISK.
     */
    public static int getMagisk(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(MAGISK, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            int enabled = pm.getApplicationEnabledSetting(MAGISK);
            if (enabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                    enabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                return PACKAGE_DISABLED;
            } else {
                return PACKAGE_ENABLED;
            }
        }
        return PACKAGE_MISSING;
    }

    public static boolean isSuperSuInstalled(Context context) {
        return getSuperSU(context) == PACKAGE_ENABLED;
    }

    /**
     * Same three-way test as getCyanideModsAvailability, applied to the package in SUPER_SU.
     */
    public static int getSuperSU(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(SUPER_SU, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            int enabled = pm.getApplicationEnabledSetting(SUPER_SU);
            if (enabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                    enabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                return PACKAGE_DISABLED;
            } else {
                return PACKAGE_ENABLED;
            }
        }
        return PACKAGE_MISSING;
    }

    public static boolean isPlaguedInstalled(Context context) {
        return getPlaguedEdition(context) == PACKAGE_ENABLED;
    }

    /**
     * Same three-way test as getCyanideModsAvailability, applied to PLAGUED_PACKAGE_NAME;
     * isPlaguedInstalled and onCreate depend on it.
     */
    public static int getPlaguedEdition(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(PLAGUED_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            // Check if this package is disabled
            int enabled = pm.getApplicationEnabledSetting(PLAGUED_PACKAGE_NAME);
            if (enabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                    enabled == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                return PACKAGE_DISABLED;
            } else {
                return PACKAGE_ENABLED;
            }
        }
        return PACKAGE_MISSING;
    }


    /**
     * The home-app label is looked up on a background thread, and the summary is set back on the
     * UI thread through mActivity. Each call builds a new AsyncTask because a task can be executed
     * only once, and the execute call is posted on mHandler with a 1000 ms delay.
     */
    private void queryDefaultHome() {
        AsyncTask<Void, Void, Void> queryTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onProgressUpdate(Void... values) {
            }
            @Override
            protected Void doInBackground(Void... params) {
                final String homeApp = homeAppTitle();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDefaultHome.setSummary(homeApp);
                    }
                });
                return null;
            }
        };

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryTask.execute();
            }
        }, 1000);
    }

    /**
     * Resolves an ACTION_MAIN/CATEGORY_HOME intent with MATCH_DEFAULT_ONLY and returns the label
     * of the resolved package. Any exception, such as a null resolveInfo or a package that cannot
     * be found, yields the empty string.
     */
    private String homeAppTitle() {
        String title = "";

        try {

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            PackageManager pm = getPackageManager();
            ResolveInfo resolveInfo =
                    pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            String packageName = resolveInfo.activityInfo.packageName;

            title = pm.getApplicationLabel(pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA)).toString();
        }catch (Exception e){
            // eat up, just return empty
        }

        return title;
    }

    /**
     * Asks the package manager for preferred activities that match a single MAIN/HOME filter.
     * Passing null as the package name covers preferred activities of all packages, and the loop
     * reports true as soon as one of them belongs to this app.
     */
    public boolean areWeHome() {
        final IntentFilter mainFilter = new IntentFilter(Intent.ACTION_MAIN);
        mainFilter.addCategory(Intent.CATEGORY_HOME);

        final List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(mainFilter);

        final String myPackageName = getActivity().getPackageName();
        final List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = getPackageManager();
        packageManager.getPreferredActivities(filters, activities, null);

        boolean isHome = false;
        for(final ComponentName activity : activities) {
            if(myPackageName.equals(activity.getPackageName())) {
                isHome = true;
                break;
            }
        }

        return isHome;
    }

    /**
     * Briefly enables a fake home activity so that the system shows the home app chooser,
     * then disables it again.
     */
    public void setDefaultLauncher() {
        final PackageManager pm = getPackageManager();
        final ComponentName cn = new ComponentName(getActivity(), FakeCyanideActivity.class);
        // DONT_KILL_APP keeps this process alive while the fake component's state changes.
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        final Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        startActivity(selector);
        // startActivity returns before the user picks anything, so the fake component is disabled
        // again as soon as the chooser has been started.
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

}
