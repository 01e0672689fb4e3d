/*
 * Hosts the security settings: after turning the status bar black it places a SecurityFragment
 * into the container view through selectItem, with slide animations.
 */
package com.zalvevan.launcher.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import com.zalvevan.launcher.CyanideActivity;
import com.zalvevan.launcher.R;

public class SecurityOptionsActivity extends CyanideActivity {

    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is added to the window, so this call
        // comes ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.BLACK);

        selectItem(1);

    }

    private void selectItem(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.animator.frag_slide_left_enter,
                R.animator.frag_slide_left_exit,
                R.animator.frag_slide_right_enter,
                R.animator.frag_slide_right_exit);

        // Only position 1 is handled; any other value leaves the transaction uncommitted and shows
        // no fragment.
        switch (position) {
            case 1:
                mPosition = 1;
                Fragment securityOptions = new SecurityFragment();
                fragmentTransaction.replace(R.id.containerView, securityOptions,
                        "SecurityFragment");
                fragmentTransaction.commit();
                break;
        }
    }


}
