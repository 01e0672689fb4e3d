/*
 * Shows a list of contacts as checkable rows for picking. Each row gets the name, the stored
 * thumbnail decoded to a bitmap or a round first-letter badge, and a checkbox whose state comes
 * from the inherited name-keyed selection set. A tap on a row is passed by its ViewHolder to the
 * ItemClickListener with the adapter position; the listener calls toggleSelection, which then asks
 * for that row to be rebound. The list is kept by reference, so the row count follows that list.
 */
package com.zalvevan.launcher.contacts;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvevan.launcher.HelpUtils;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.util.TextDrawable;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

public class ContactSelectionAdapter extends SelectableAdapter<ContactSelectionAdapter.ViewHolder> {

    /* List to hold all of the contacts to choose from */
    private List<Contact> mContactsList;
    /**
     * Shared by every ViewHolder this adapter creates.
     */
    private ItemClickListener mClickListener;
    /**
     * Used to load the color list and the placeholder drawable during binding.
     */
    private Context mContext;

    /**
     * Constructor
     * @param contacts a list of objects representing friends
     */
    public ContactSelectionAdapter(Context context, List<Contact> contacts, ItemClickListener clickListener) {
        /* Get the objects from contact select activity, with information */
        this.mContactsList = contacts;
        /* get the recycler view click meethod from contactselectactivity */
        this.mClickListener = clickListener;
        /* set the context */
        this.mContext = context;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView photo;
        private TextView name;
        private CheckBox checkBox;
        private ItemClickListener listener;

        /**
         * The listener is stored per holder so onClick needs no reference back to the adapter.
         */
        ViewHolder(final View itemLayoutView, ItemClickListener listener) {
            super(itemLayoutView);
            this.listener = listener;
            name = itemLayoutView.findViewById(R.id.name);
            photo = itemLayoutView.findViewById(R.id.photo);
            checkBox = itemLayoutView.findViewById(R.id.check);
            // The whole row is the click target, not just the checkbox.
            itemLayoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With a null listener, taps are ignored.
            if (listener != null) {
                // The adapter position is read at tap time, so it matches the list as it is when
                // the user taps.
                listener.onItemClicked(getAdapterPosition());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent,
                                         final int viewType) {
        /* Initialize the view */
        /**
         * Set the appropriate view to be inflated which is the contact
         * selection item view
         */
        final View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contacts_selection_item, null);
        return new ViewHolder(itemLayoutView, mClickListener);
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        /* Init friend object */
        final Contact contact = mContactsList.get(position);
        /* String name is from friend object */
        final String contactName = String.valueOf(contact.getName());
        /* We display that name using the textview */
        viewHolder.name.setText(contactName);
        List<Integer> colors = null;
        try {
            colors = HelpUtils.getAllMaterialColors(mContext);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
        // A new random index is drawn on every bind, so a contact's badge color can change each
        // time the row is rebound, for example after a toggle.
        int colorKey = new Random().nextInt(colors != null ? colors.size() : 0);
        // Zero is the badge color when no color list was loaded.
        int color = 0;
        if (colors != null) {
            color = colors.get(colorKey);
        }
        Drawable drawable = mContext.getDrawable(R.drawable.ic_contact_picture);
        // The badge shows only the first character of the name; "Ada" gives "A".
        TextDrawable textDrawable = TextDrawable.builder().buildRound(contactName.substring(0, 1), color);
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        if (contact.getThumb() != null) {
            // An empty thumbnail string selects the letter badge instead of a decoded bitmap.
            if (!contact.getThumb().isEmpty()) {
                viewHolder.photo.setImageBitmap(HelpUtils
                        .stringToBitmap(contact.getThumb()));
            } else {
                viewHolder.photo.setImageDrawable(textDrawable);
            }
        }
        // Selection is checked by name, so two contacts with the same name show the same checked
        // state.
        viewHolder.checkBox.setChecked(isSelected(contactName));
    }

    @Override
    public int getItemCount() {
        // All contacts are listed, with no cap on the count.
        return mContactsList.size();
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    interface ItemClickListener {
        void onItemClicked(int position);
    }
}
