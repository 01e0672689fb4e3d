/*
 * Hosts the weather settings screen: on creation it places a WeatherFragment into
 * R.id.containerView through a fragment transaction with slide animations.
 */
package com.zalvevan.launcher.weather;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Window;

import com.zalvevan.launcher.CyanideActivity;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.WeatherFragment;

public class WeatherActivity extends CyanideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, which is why this comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        selectItem(1);
    }

    /** Swaps fragments in the main content view */
    private void selectItem(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Four animators, in order: enter, exit, and the enter and exit used when popping back.
        fragmentTransaction.setCustomAnimations(R.animator.frag_slide_left_enter,
                R.animator.frag_slide_left_exit,
                R.animator.frag_slide_right_enter,
                R.animator.frag_slide_right_exit);

        Fragment fragment = null;

        // Only position 1 is handled; any other value builds and commits nothing.
        switch (position) {
            case 1:
                // Insert the fragment by replacing any existing fragment
                fragment = new WeatherFragment();
                // replace removes whatever fragment the container holds, and the tag lets the new
                // one be found later by name.
                fragmentTransaction.replace(R.id.containerView, fragment, "WeatherFragment");
                fragmentTransaction.commit();
                break;
        }
    }

}
