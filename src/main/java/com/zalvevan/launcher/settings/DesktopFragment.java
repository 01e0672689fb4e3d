/*
 * Builds the desktop settings screen from XML and keeps it in step with stored values.
 * refreshSettings clears and reinflates the screen, reads stored flags and colors through
 * SettingsProvider, drops rows that do not apply, and registers this fragment as the change
 * listener. onPreferenceChange writes each new value back; for the hide-labels switch it calls
 * refreshSettings again so the text rows appear or vanish. A content observer, replaced on each
 * rebuild and unregistered in onDestroy, mirrors the system auto-rotate setting onto the rotation
 * row. Clicking the top widget row swaps in TopWidgetFragment.
 */
package com.zalvevan.launcher.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zalvevan.launcher.CyanideActivity;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.Utilities;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

/**
 * Each row is matched by identity against the fields set during the latest rebuild, so those
 * fields must be reassigned every time the screen is reinflated.
 */
public class DesktopFragment extends CyanidePreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * Watches the system auto-rotate setting; null until the first rebuild that keeps the rotation
     * row.
     */
    private SystemDisplayRotationLockObserver mRotationLockObserver;

    private ColorPickerPreference mAppTextColor;
    private SwitchPreference mShowShadow;
    private SwitchPreference mHideLabel;
    private Preference mTopWidget;
    private ListPreference mImmersiveMode;
    private ListPreference mAnimations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points the preference manager at this named file, so rows inflated from the XML persist
        // their own values there; it has to run before refreshSettings inflates them.
        getPreferenceManager().setSharedPreferencesName("com.zalvevan.launcher_preferences");
        refreshSettings();
    }

    /**
     * Can run again at any time: removing every row first keeps a rebuild from stacking a second
     * copy of the XML screen, and every field is then taken from the fresh rows.
     */
    public void refreshSettings() {

        PreferenceScreen prefSet = getPreferenceScreen();
        if (prefSet != null) {
            prefSet.removeAll();
        }
        addPreferencesFromResource(R.xml.desktop_preferences);
        // The toolbar's first child is cast to TextView and given the launcher font; onResume
        // repeats this so the title and font are restored whenever the fragment comes back.
        Toolbar parent = getActivity().findViewById(R.id.toolbar);
        if (parent != null) {
            parent.setTitle(R.string.desktop_title);
            if (parent.getChildAt(0) != null) {
                TextView tv = (TextView)parent.getChildAt(0);
                 tv.setTypeface(Launcher.mFontStyle);
               }

        }
        // Eight hex digits keep the alpha byte, so 0xffffffff formats as "#ffffffff".
        String hColor = String.format("#%08x", (0xffffffff));
        // Read once here because it decides both the switch state and whether the text color and
        // size rows stay.
        boolean hideHomeLabels = SettingsProvider.getBoolean(mContext, "home_hide_labels", false);

        Preference rotation = findPreference("pref_allowRotation");

        // When the allow_rotation resource is true the row is removed; otherwise it stays and
        // follows the system rotation lock.
        if (getResources().getBoolean(R.bool.allow_rotation)) {
            getPreferenceScreen().removePreference(rotation);
        } else {
            ContentResolver resolver = getActivity().getContentResolver();
            // A rebuild replaces the observer of the earlier build, which stops watching.
            if (mRotationLockObserver != null) resolver.unregisterContentObserver(mRotationLockObserver);
            mRotationLockObserver = new SystemDisplayRotationLockObserver(rotation, resolver);
            resolver.registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    false, mRotationLockObserver);
            // Called once by hand so the row shows the current system state at once instead of
            // waiting for the first change.
            mRotationLockObserver.onChange(true);
            rotation.setDefaultValue(Utilities.getAllowRotationDefaultValue(getActivity()));
        }

        // The add-icon-to-home row is dropped unless Utilities.isAtLeastO() reports true.
        if (!Utilities.isAtLeastO()) {
            getPreferenceScreen().removePreference(findPreference("pref_add_icon_to_home"));
        }

        mShowShadow = (SwitchPreference) findPreference("show_shadow");
        mShowShadow.setChecked(SettingsProvider.getBoolean(mContext, "show_shadow", true));
        mShowShadow.setOnPreferenceChangeListener(this);

        mHideLabel = (SwitchPreference) findPreference("home_hide_labels");
        mHideLabel.setChecked(hideHomeLabels);
        mHideLabel.setOnPreferenceChangeListener(this);
        mAnimations = (ListPreference) findPreference("page_transition_effect");
        mAnimations.setOnPreferenceChangeListener(this);

        mTopWidget = findPreference("pref_top_widget");

        // With labels hidden there is no text to color or size, so both rows go; otherwise the
        // stored color, default opaque white, is shown as hex, e.g. 0x80ff0000 becomes
        // "#80ff0000".
        if (!hideHomeLabels) {
            mAppTextColor = (ColorPickerPreference) findPreference("home_app_text_color");
            int iColor = SettingsProvider.getInt(mContext, "home_app_text_color", 0xffffffff);
            hColor = String.format("#%08x", (iColor & 0xffffffff));
            mAppTextColor.setSummary(hColor);
            mAppTextColor.setOnPreferenceChangeListener(this);
        } else {
            removePreference("home_app_text_color");
            removePreference("home_app_text_size");
        }
        mImmersiveMode = (ListPreference) findPreference("home_screen_immersive_mode");
        mImmersiveMode.setOnPreferenceChangeListener(this);

        updatePrefs();
    }

    /**
     * Runs after every rebuild, because each rebuild creates new list rows whose summaries come
     * from the XML.
     */
    private void updatePrefs() {
        updateSummary(mImmersiveMode, mImmersiveMode.getValue());
        updateSummary(mAnimations, mAnimations.getValue());
    }

    /**
     * Finds the position of value among the entry values and shows the entry at that position,
     * e.g. values ["0","1"] with entries ["None","Fade"] turn "1" into "Fade"; no match leaves the
     * summary as it was.
     */
    private void updateSummary(ListPreference pref, String value) {
        CharSequence[] entryVals = pref.getEntryValues();
        for (int i = 0; i < entryVals.length; i++) {
            if (entryVals[i].equals(value)) {
                pref.setSummary(pref.getEntries()[i]);
                break;
            }
        }
    }

    /**
     * Returning true lets the row keep newValue; false is returned only for rows not matched
     * below. The hide-labels branch writes before rebuilding so refreshSettings reads the new
     * value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean handled = true;

        if (preference == mHideLabel) {
            boolean value = (Boolean) newValue;
            SettingsProvider.putBoolean(mContext, "home_hide_labels", value);
            refreshSettings();
        } else if (preference == mShowShadow) {
            boolean value = (Boolean) newValue;
            SettingsProvider.putBoolean(mContext, "show_shadow", value);
        } else if (preference == mAppTextColor) {
            // newValue carries the picked color int; it becomes an ARGB hex string for the summary
            // and an int again for storage.
            String hexValue = ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)));
            int intHex = ColorPickerPreference.convertToColorInt(hexValue);
            SettingsProvider.putInt(mContext, "home_app_text_color", intHex);
            preference.setSummary(hexValue);
        } else if (preference == mImmersiveMode) {
            String value = (String) newValue;
            updateSummary((ListPreference) preference, value);
        } else if (preference == mAnimations) {
            String value = (String) newValue;
            updateSummary((ListPreference) preference, value);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();

        Toolbar parent = getActivity().findViewById(R.id.toolbar);
        if (parent != null) {
            parent.setTitle(R.string.desktop_title);
            if (parent.getChildAt(0) != null) {
                TextView tv = (TextView)parent.getChildAt(0);
                tv.setTypeface(Launcher.mFontStyle);
           }
        }
    }

    /**
     * A transaction is begun on every click but committed only for the top widget row, which
     * replaces the settings container and joins the back stack so Back returns here; the click
     * still goes to the superclass.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        final FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.frag_slide_top_enter, R.animator.frag_slide_bottom_exit,
                R.animator.frag_slide_bottom_enter, R.animator.frag_slide_top_exit);
    if (preference == mTopWidget) {
            Fragment fragment = new TopWidgetFragment();
            transaction.replace(R.id.containerView, fragment, "Top Widget");
            transaction.addToBackStack("TopWidget");
            transaction.commit();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

   @Override
   public void onDestroy() {
       // Unregistering stops the resolver from calling back into a row of a screen that is gone.
       if (mRotationLockObserver != null) {
           getActivity().getContentResolver().unregisterContentObserver(mRotationLockObserver);
           mRotationLockObserver = null;
       }
       super.onDestroy();
   }

   /**
    * Static, so it holds only the row and resolver it is given, not the fragment.
    */
   private static class SystemDisplayRotationLockObserver extends ContentObserver {
       private final Preference mRotationPref;
       private final ContentResolver mResolver;

       public SystemDisplayRotationLockObserver(Preference rotationPref, ContentResolver resolver) {
           // The Handler is bound to the creating thread's looper, the one running
           // refreshSettings, so onChange is delivered there.
           super(new Handler());
           mRotationPref = rotationPref;
           mResolver = resolver;
       }

       @Override
       public void onChange(boolean selfChange) {
           // An unset value counts as 1, so rotation is treated as enabled; any other value, such
           // as 0 when the user locks rotation, disables the row and shows the blocked text.
           boolean rotationEnabled = Settings.System.getInt(mResolver,
                   Settings.System.ACCELEROMETER_ROTATION, 1) == 1;
           mRotationPref.setEnabled(rotationEnabled);
           mRotationPref.setSummary(rotationEnabled
                   ?R.string.allow_rotation_desc
                   : R.string.allow_rotation_blocked_desc);
           // Clears the activity-wide prefChanged flag on every update, including the manual call
           // made during a rebuild.
           CyanideActivity.prefChanged = false;
       }
   }
}
