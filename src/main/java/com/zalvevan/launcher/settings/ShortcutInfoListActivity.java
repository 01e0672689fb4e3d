/*
 * Hosts a ShortcutInfoListFragment for one folder, which is handed over through the static
 * mFolderInfo field rather than through the intent. setFolderInfo has to be called before the
 * activity starts, because onCreate builds the fragment from whatever the field holds at that
 * moment; the field is shared by every instance and is never cleared here.
 */
package com.zalvevan.launcher.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import com.zalvevan.launcher.CyanideActivity;
import com.zalvevan.launcher.FolderInfo;
import com.zalvevan.launcher.R;

public class ShortcutInfoListActivity extends CyanideActivity {
    public static FolderInfo mFolderInfo;
    public static void setFolderInfo(FolderInfo fInfo)
    {
        mFolderInfo = fInfo;
    }

    private int mPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature has to come before any content is set, so it runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(Color.BLACK);
        // Position 1 is the only case selectItem handles; it replaces containerView with the
        // shortcut list for mFolderInfo.
        selectItem(1);
    }

    private void selectItem(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction(); // Begin Transaction
        // Add custom animations
        ft.setCustomAnimations(R.animator.frag_slide_left_enter,
                R.animator.frag_slide_left_exit,
                R.animator.frag_slide_right_enter,
                R.animator.frag_slide_right_exit);

        switch(position)
        {
            case 1:
                mPosition = 1;
                Fragment shortcutList = new ShortcutInfoListFragment(mFolderInfo);
                ft.replace(R.id.containerView, shortcutList, "DrawerFragment"); // Replace fragment into view
                ft.commit(); // Commit transaction
                break;
        }
    }
}
