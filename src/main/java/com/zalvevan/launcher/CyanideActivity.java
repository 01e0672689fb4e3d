/*
 * Hosts the launcher's settings screens. On a fresh start it hides the root layout, commits
 * SettingsFragment, and reveals the layout with a circular animation once it has first been laid
 * out; the "TopWidget" action shows TopWidgetFragment instead. Preference changes heard while the
 * listener is registered are forwarded to the running CyanideLauncher. The prefChanged flag,
 * cleared on a fresh start, decides whether finishing the screen ends the whole process. The
 * static instance lets other classes reach the live activity and is null once it is destroyed.
 */
package com.zalvevan.launcher;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;

import com.zalvevan.launcher.settings.SettingsFragment;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.settings.TopWidgetFragment;
import com.zalvevan.launcher.util.ThemeHelper;

public class CyanideActivity extends Activity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * This class only ever clears the flag. If it is true when the screen finishes, onDestroy ends
     * the process.
     */
    public static boolean prefChanged;
    private static CyanideActivity sInstance;

    private ConstraintLayout mMainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so getInstance already returns this activity while restored
        // fragments are being created there.
        sInstance = this;
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.sit_still, R.anim.sit_still);

        // This will ensure that the prefChanged boolean will be false when loading
        // settings for the first time in this session; a recreation (rotation) keeps it
        if (savedInstanceState == null)
            prefChanged = false;

        // The theme is set before setContentView, so the inflated views use it.
        setTheme(getCustomThemeResId());

        setContentView(R.layout.main_view);

        mMainLayout = findViewById(R.id.settings_view);
        final ViewTreeObserver viewTreeObserver = mMainLayout.getViewTreeObserver();

        SettingsProvider.get(this).registerOnSharedPreferenceChangeListener(this);

        // The TopWidget path replaces the fragment on every create, including recreations, and
        // does not hide the layout before the reveal.
        if (getIntent().getAction() != null
                && getIntent().getAction().equals("TopWidget")) {
            // The listener removes itself after its first call, so the reveal runs once, after the
            // layout has real sizes; before layout, getWidth and getHeight are zero.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                circularRevealActivity();
                                mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            }

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.animator.frag_slide_bottom_enter, R.animator.frag_slide_bottom_exit,
                    R.animator.frag_slide_top_enter, R.animator.frag_slide_top_exit);
            TopWidgetFragment topWidgetFragment = new TopWidgetFragment();
            fragmentTransaction.replace(R.id.containerView, topWidgetFragment, "TopWidgetFragment");
            fragmentTransaction.commit();
        } else {
            // On recreation the fragment manager restores the existing fragment, and the layout is
            // shown without a reveal.
            if (savedInstanceState == null) {
                mMainLayout.setVisibility(View.INVISIBLE);

                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    circularRevealActivity();
                                    mMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                }

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.frag_slide_bottom_enter, R.animator.frag_slide_bottom_exit,
                        R.animator.frag_slide_top_enter, R.animator.frag_slide_top_exit);
                SettingsFragment settingsFragment = new SettingsFragment();
                fragmentTransaction.replace(R.id.containerView, settingsFragment, "SettingsFragment");
                fragmentTransaction.commit();
            }
        }
    }

    private void circularRevealActivity() {
        int cx = mMainLayout.getWidth() / 2;
        int cy = mMainLayout.getHeight() / 2;

        // Example: a 1080x1920 layout gives a centre of (540, 960) and a radius of 1920. That
        // exceeds the centre-to-corner distance of about 1101, so the circle covers the whole
        // view.
        float finalRadius = Math.max(mMainLayout.getWidth(), mMainLayout.getHeight());

        // Create the animator for this view
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(mMainLayout, cx, cy, 0, finalRadius);
        circularReveal.setDuration(1200);

        mMainLayout.setVisibility(View.VISIBLE);

        // make the view visible and start the animation
        circularReveal.start();
    }

    public static CyanideActivity getInstance() {
        return sInstance;
    }

    @Override
    public void onDestroy() {
        sInstance = null;

        // Ending the process makes the launcher start fresh with the changed settings, once the
        // screen is closed (not when it is only recreated for a configuration change).
        if (prefChanged && isFinishing()) {
            Process.killProcess(Process.myPid());

            super.onDestroy();
        } else {
            super.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered again on each resume because onPause unregisters it; changes
        // made while the screen is paused are not forwarded.
        if (getApplicationContext() != null) {
            SettingsProvider.get(getApplicationContext()).registerOnSharedPreferenceChangeListener(
                    this);
        }
    }

    /**
     * Replaces the fragment so that back skips the one it replaced: the replacement gets a back
     * stack entry, and when back pops it the listener pops one more. commitAllowingStateLoss lets
     * this run even after state has been saved.
     */
    public static void performNoBackStackTransaction(final FragmentManager fragmentManager, String tag, Fragment fragment) {
        // The expected count is worked out before the commit. commitAllowingStateLoss runs later,
        // and when it does the count reaches this value, which the listener treats as no change.
        // Example: with 2 entries it expects 3; a back press that returns the count to 2 makes the
        // listener pop once more, leaving 1.
        final int newBackStackLength = fragmentManager.getBackStackEntryCount() + 1;

        fragmentManager
                .beginTransaction()
                .replace(R.id.containerView, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();

        fragmentManager.addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        int nowCount = fragmentManager.getBackStackEntryCount();

                        // Any count other than the expected one ends the tracking. A higher count,
                        // such as another fragment pushed on top, removes the listener without
                        // popping.
                        if (newBackStackLength != nowCount) {
                            // we don't really care what their previous state was, if this was
                            // popped, let's just rid ourselves of it completely.
                            fragmentManager.removeOnBackStackChangedListener(this);

                            if (newBackStackLength > nowCount) {
                                // Queued: the manager is still running the pop that called this.
                                fragmentManager.popBackStack();
                            }
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getApplicationContext() != null) {
            SettingsProvider.get(getApplicationContext()).
                    unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Any ThemeHelper value other than the listed ones keeps the dark default. Java forbids
     * duplicate case labels, so none of the THEME_ constants equals 0, which also maps to dark.
     */
    public int getCustomThemeResId() {
        int themeResId = R.style.Theme_Material_Dark_Settings;
        switch (ThemeHelper.getTheme(this)) {
            case 0:
                themeResId = R.style.Theme_Material_Dark_Settings;
                break;
            case ThemeHelper.THEME_BLACKOUT:
                themeResId = R.style.Theme_Material_Blackout_Settings;
                break;
            case ThemeHelper.THEME_DARK:
                themeResId = R.style.Theme_Material_Dark_Settings;
                break;
            case ThemeHelper.THEME_LIGHT:
                themeResId = R.style.Theme_Material_Light_Settings;
                break;
        }

        return themeResId;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // With no launcher instance, the change is dropped, not queued.
        if (CyanideLauncher.getInstance() != null) {
            CyanideLauncher.getInstance().preferenceChanged(key);
        }
    }
}
