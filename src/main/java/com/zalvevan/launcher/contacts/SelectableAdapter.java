package com.zalvevan.launcher.contacts;

import android.app.ActionBar;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.zalvevan.launcher.LauncherAppState;
import com.zalvevan.launcher.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This Adapter behaves a bit like a {@link android.widget.AdapterView} with
 * {@link android.widget.AdapterView#setChoiceMode(int)} set to
 * {@link android.widget.ListView#CHOICE_MODE_MULTIPLE} mode
 */
abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /* Names of the selected contacts */
    private Set<String> mSelections;
    /* Get the app context, so we can initialize a db */
    private Context mContext = LauncherAppState.getInstanceNoCreate().getContext();

    /**
     * Constructor
     */
    SelectableAdapter() {
        // mContext comes from LauncherAppState.getInstanceNoCreate, so that instance must already
        // exist when an adapter is built.
        UserSelectedContactDatabaseHelper databaseHelper
                = new UserSelectedContactDatabaseHelper(mContext);
        // Seeded from names already stored, so contacts chosen earlier show as checked.
        Set<String> names = databaseHelper.getContactNames();
        /* populate set with names of necessary contacts */
        mSelections = new HashSet<>();
        if (names != null) {
            if (!names.isEmpty()) {
                mSelections.addAll(names);
            }
        }
    }

    /**
     * @param contactName of the position of the view, to see if the view
     * is selected or not
     * @return if the view is selected or not
     */
    boolean isSelected(String contactName) {
        return mSelections.contains(contactName);
    }

    /**
     * Toggle select/deselect of the clicked view
     * @param position of the view, so we know which one to toggle
     */
    void toggleSelection(ActionBar actionBar, int position, String contactName) {
        UserSelectedContactDatabaseHelper databaseHelper
                = new UserSelectedContactDatabaseHelper(mContext);
        // position indexes the static list in ContactSelectActivity, so this adapter must show
        // that same list.
        Contact contact = ContactSelectActivity.mAllContacts.get(position);
        /* If we contain the name, then we already have the selection
         * in the set */
        if (mSelections.contains(contactName)) {
            /* If we have it already, than we remove it from db and set */
            databaseHelper.deleteContact(contact.getName());
            mSelections.remove(contactName);
        } else {
            /* If not, then we add the item to the set and the db */
            mSelections.add(contactName);
            /* Set this number here so we know which number in the
            * chronological list so we know which position to swap it in */
            List<Contact> stored = databaseHelper.listContacts();
            contact.setPosition(stored.isEmpty()
                    ? 1 : stored.get(stored.size() - 1).getPosition() + 1);
            // A new pick gets the position after the last stored one (1 for the first), placing it
            // after those already chosen. With picks at 1 and 3 stored, the next pick gets 4.
            databaseHelper.addContact(contact);
        }
        // A new helper is made on each call, so it is closed on each call.
        databaseHelper.close();
        // The subtitle shows how many are selected, or the default title when none are.
        if (!mSelections.isEmpty()) {
            actionBar.setSubtitle(String.valueOf(mSelections.size()));
        } else {
            actionBar.setSubtitle(mContext.getString(R.string.contacts_title));
        }
        /* notify the adapter, so it can rebind the toggled view */
        notifyItemChanged(position);
    }
}
