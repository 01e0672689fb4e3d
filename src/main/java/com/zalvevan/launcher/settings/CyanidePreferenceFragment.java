/*
 * Gives the launcher's PreferenceFragments shared behaviour. onCreate caches the host activity as
 * mActivity and mContext for subclasses. onPreferenceTreeClick swaps in the fragment that a row
 * names, and removePreference searches nested groups. showDialog routes dialog creation through
 * SettingsDialogFragment back to this fragment's onCreateDialog, which subclasses override per
 * dialog id.
 */
package com.zalvevan.launcher.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.zalvevan.launcher.R;

/**
 * Base of every settings screen. A row that names a fragment (android:fragment) opens it in
 * R.id.containerView on the back stack, so Back returns to the screen that opened it.
 */
public class CyanidePreferenceFragment extends PreferenceFragment implements DialogCreatable {

    protected Activity mActivity;
    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate, so subclasses such as WeatherFragment can use them
        // right after their own super call.
        mActivity = getActivity();
        mContext = mActivity;
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.getFragment() != null) {
            // The row's extras become the new fragment's arguments.
            Fragment fragment = Fragment.instantiate(mActivity, preference.getFragment(),
                    preference.getExtras());
            // The last two animators play when Back pops this entry; the row's key serves as both
            // the fragment tag and the back stack entry name.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.frag_slide_top_enter, R.animator.frag_slide_bottom_exit,
                            R.animator.frag_slide_bottom_enter, R.animator.frag_slide_top_exit)
                    .replace(R.id.containerView, fragment, preference.getKey())
                    .addToBackStack(preference.getKey())
                    .commit();
            // True tells PreferenceFragment the click is handled, so its default handling does not
            // also run.
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Removes the row with this key wherever it sits in the screen, also inside a category.
     */
    protected void removePreference(String key) {
        Preference preference = findPreference(key);
        if (preference != null) {
            removeFromGroup(getPreferenceScreen(), preference);
        }
    }

    private static boolean removeFromGroup(PreferenceGroup group, Preference preference) {
        // The direct children are tried first, then each nested group recursively, stopping at the
        // first removal; the result is false when no group holds the row.
        if (group.removePreference(preference)) {
            return true;
        }
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference child = group.getPreference(i);
            if (child instanceof PreferenceGroup
                    && removeFromGroup((PreferenceGroup) child, preference)) {
                return true;
            }
        }
        return false;
    }

    protected PackageManager getPackageManager() {
        return mActivity.getPackageManager();
    }

    /**
     * Shows the dialog that onCreateDialog builds for this id, kept by a DialogFragment so it
     * survives a configuration change.
     */
    protected void showDialog(int dialogId) {
        // The id travels as the target request code, and the tag "dialog <id>" names the fragment
        // in the fragment manager.
        SettingsDialogFragment dialogFragment = new SettingsDialogFragment();
        dialogFragment.setTargetFragment(this, dialogId);
        dialogFragment.show(getFragmentManager(), "dialog " + dialogId);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // There are no dialogs by default; a subclass that calls showDialog returns its dialog for
        // that id here.
        return null;
    }

    /**
     * Asks its target fragment for the dialog; the dialog id travels as the target request code.
     */
    public static class SettingsDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // getTargetRequestCode returns the id given to setTargetFragment in showDialog, and
            // the target must implement DialogCreatable for this cast to hold.
            return ((DialogCreatable) getTargetFragment()).onCreateDialog(getTargetRequestCode());
        }
    }
}
