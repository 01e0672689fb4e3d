/*
 * Hosts FolderFragment. It requests the indeterminate progress window feature, colors the status
 * bar black and commits a new FolderFragment tagged "FolderFragment" into containerView with slide
 * animations. Every run of onCreate, including after a recreate, swaps a fresh fragment in for the
 * one already there.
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

public class FolderOptionsActivity extends CyanideActivity {
    
    private int mPosition;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the window content exists, which is why this
        // runs ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.BLACK);
        selectItem(1);
    }
    
    /**
     * Position 1 is the only case that adds a fragment; other positions commit nothing.
     */
    private void selectItem(int position) {
    	FragmentManager fragmentManager = getFragmentManager();
    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.frag_slide_left_enter, R.animator.frag_slide_left_exit,
                R.animator.frag_slide_right_enter, R.animator.frag_slide_right_exit);
        switch (position) {
            case 1:
                mPosition = 1;
                Fragment folderOptions = new FolderFragment();
                fragmentTransaction.replace(R.id.containerView, folderOptions, "FolderFragment");
                fragmentTransaction.commit();
                break;
            default:
                break;
        }
    }
}
