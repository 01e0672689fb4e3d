/*
 * Runs the welcome flow as a pager of three fragment pages. moveToNext steps the pager forward,
 * and launchHomeScreen ends the flow. The permission callback uses moveToNext only when every
 * permission asked for was granted. launchHomeScreen records completion in settings before handing
 * control back to the home activity.
 */
package com.zalvevan.launcher.util.welcome;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.zalvevan.launcher.CyanideLauncher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;

/**
 * Hosts the welcome pages in a pager, in the order two, four, three:
 * page three ends the flow, so it comes last. The home activity starts it
 * while WELCOME_DONE is unset.
 */
public class WelcomeActivity extends AppCompatActivity {

    /**
     * Boolean preference, written true by launchHomeScreen when the welcome flow ends.
     */
    public static final String WELCOME_DONE = "welcome_screen_done";

    /**
     * Request code WelcomePageTwoFragment passes for its permissions.
     */
    static final int REQUEST_PERMISSIONS = 1;

    /**
     * Set once in onCreate. Both moveToNext and the permission callback read and move its current
     * page, so neither may run before onCreate.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        mViewPager = findViewById(R.id.welcome_pager);
        WelcomePagerAdapter adapter = new WelcomePagerAdapter(getSupportFragmentManager());
        // Every page keeps its view, so page two does not run its already-granted check again
        // when the user swipes back to it.
        mViewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        mViewPager.setAdapter(adapter);
    }

    /**
     * Shows the next page; on the last page nothing happens.
     */
    public void moveToNext() {
        // The index can go past the last page because ViewPager clamps it, which is why the last
        // page stays put.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    /**
     * Marks the welcome flow as done and returns to the home activity.
     */
    public void launchHomeScreen() {
        // The flag is written before the home activity starts, so its check of WELCOME_DONE
        // already finds it set and does not open this flow again.
        SettingsProvider.putBoolean(this, WELCOME_DONE, true);
        Intent home = new Intent(this, CyanideLauncher.class);
        // CLEAR_TOP removes any activities above an existing home activity in the task, and finish
        // ends this one in any case, so the welcome screen is not left behind.
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        finish();
    }

    /**
     * Page two asks through the activity, so its results arrive here. With all granted the pager
     * moves on; otherwise it stays, and the page hides the granted rows when it resumes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes belong to other requests. An empty result array means the request
        // was interrupted, which counts as not granted.
        if (requestCode != REQUEST_PERMISSIONS || grantResults.length == 0) {
            return;
        }
        // One denial is enough to stay on the page: results {GRANTED, DENIED} return here without
        // moving.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        moveToNext();
    }

    private static class WelcomePagerAdapter extends FragmentPagerAdapter {

        WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is page two and 1 is page four. Every other position, in practice 2, is
            // page three, so getCount must stay 3 for the order to hold.
            switch (position) {
                case 0:
                    return new WelcomePageTwoFragment();
                case 1:
                    return new WelcomePageFourFragment();
                default:
                    return new WelcomePageThreeFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
