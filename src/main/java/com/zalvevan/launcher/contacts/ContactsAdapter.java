package com.zalvevan.launcher.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvevan.launcher.HelpUtils;
import com.zalvevan.launcher.Launcher;
import com.zalvevan.launcher.R;
import com.zalvevan.launcher.settings.SettingsProvider;
import com.zalvevan.launcher.util.RoundedQuickContactBadge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows the user-selected contacts in the left panel, capped by a setting. It also handles item
 * moves and removals and stores the resulting order.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {

    /* List for holding all the contacts */
    private final List<Contact> myContactList;
    /* Context required to initialize the view group */
    private final Context mContext;

    /**
     * The constructor here injects the context (so we can initialize
     * the view group) and the list of contacts found in the db
     *
     * @param contacts List of all the contacts
     * @param context  to initialize view
     */
    public ContactsAdapter(List<Contact> contacts, Context context) {
        // Initialize the list of contacts
        this.myContactList = contacts;
        // Initialize the context
        this.mContext = context;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        /** Set the appropriate view to be inflated which is the contacts view */
        final View view = LayoutInflater
                .from(mContext)
                .inflate(R.layout.contacts_view, parent, false);
        /* We return the custom contact view holder */
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, int position) {
        /* Initialize the name of person and their image */
        final Contact contact = myContactList.get(position);
        /* Set the name of the contact and thumbnail */
        holder.tvContactName.setText(contact.getName());
        // Assign the contact photo as the contact picture URI
        // for the quick contact on click listener
        if (contact.getUri() != null && !contact.getUri().isEmpty()) {
            // Only assigned when a URI was stored for this contact.
            holder.ivContactImage.assignContactUri(Uri.parse(contact.getUri()));
        } else {
            // Cleared, so a recycled holder does not keep the URI of the contact it showed before.
            holder.ivContactImage.assignContactUri(null);
        }
        /** get a collection of all of the material colors in R.xml.material_colors */
        List<Integer> colors = null;
        try {
            // The color XML is parsed again on every bind.
            colors = HelpUtils.getAllMaterialColors(mContext);
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
        // If contact doesn't have an image, then set the default contact
        // image thats already in the drawables
        Drawable mDrawable
                = mContext.getDrawable(R.drawable.ic_contact_picture);
        // The tint comes from the name's hash, so a given name always gets the same color. For
        // example, hash 45 with 19 colors gives index 7. The list must be non-empty, because the
        // modulo divides by its size.
        if (mDrawable != null && colors != null && contact.name != null) {
            mDrawable.setTint(colors.get(Math.abs(
                    contact.name.hashCode()) % colors.size()));
            mDrawable.setTintMode(PorterDuff.Mode.MULTIPLY);
        }
        if (contact.getThumb() != null && !contact.getThumb().isEmpty()) {
            // The thumb is the Base64 PNG string written by the selection screen.
            holder.ivContactImage.setImageBitmap(HelpUtils.stringToBitmap(
                    contact.getThumb()));
        } else {
            holder.ivContactImage.setImageDrawable(mDrawable);
        }
    }

    /**
     * @param encodedString the encoded string thumb nail
     * @return a bitmap thumb nail  from a string
     */

    @Override
    public int getItemCount() {
        /** How many contacts you want shown at once in left side panel */
        int displayCount = SettingsProvider.getInt(mContext,
                "left_contacts_scroller_count", 15);
        // Shows at most the configured count, default 15. With 4 contacts and a setting of 15, 4
        // rows are shown.
        if (displayCount > myContactList.size()){
            displayCount = myContactList.size();
        }
        return displayCount;
    }

    public boolean onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift every item between the two positions by one, matching
        // notifyItemMoved. For example, moving 0 to 2 turns A, B, C into B, C, A.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(myContactList, i, i+1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(myContactList, i, i-1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public void onItemDismiss(int position) {
        // Removes by object, so the first element equal to the one at this position is taken out.
        myContactList.remove(myContactList.get(position));
        notifyItemRemoved(position);
    }

    /**
     * This view holder is used to represent the views in the cards
     * to the contacts, as well as to hold the resources which the cards/rows will be bound to
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        final TextView tvContactName;
        final RoundedQuickContactBadge ivContactImage;

        // View holder itself
        ContactViewHolder(final View itemView) {
            super(itemView);
            /* get the text color for the contact name */
            int textColor = SettingsProvider.getInt(mContext,
                    "left_contacts_text_color", Color.WHITE);
            /* find the contact image, a rounded badge */
            ivContactImage = itemView
                    .findViewById(R.id.ivContactImage);
            /* find the contact name text view */
            tvContactName = itemView
                    .findViewById(R.id.tvContactName);
            /* Set the font style, loaded onCreate */
            tvContactName.setTypeface(Launcher.mFontStyle);
            // The default is opaque white.
            tvContactName.setTextColor(textColor);
            /* Initialize the view with the size */
            setContactSize();
        }

        /** Called when the item is selected; nothing to do here */
        public void onItemSelected() {
        }

        /** Changes the size of the individual contact's view */
        public void setContactSize() {
            int iconSize = SettingsProvider.getInt(mContext,
                    "left_contacts_icon_size", 65);

            // grab the resources and directly convert dp to pixels
            Resources r = mContext.getResources();
            float height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, iconSize,
                    r.getDisplayMetrics());
            float width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, iconSize,
                    r.getDisplayMetrics());
            if (ivContactImage != null) {
                // The size is in dp, default 65; 0 or less keeps the layout's own size. At density
                // 2.0, 65 dp becomes 130 px.
                if (iconSize > 0) {
                    // The cast requires the badge's parent to be a LinearLayout.
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams)
                                    ivContactImage.getLayoutParams();
                    params.height = (int) height;
                    params.width = (int) width;
                    ivContactImage.setLayoutParams(params);
                }
            }
        }

        /** Stores the current order of the contacts in the db */
        public void onItemClear() {
            UserSelectedContactDatabaseHelper databaseHelper
                    = UserSelectedContactDatabaseHelper
                    .getInstance(mContext);
            // Every contact is rewritten with its list index, starting at 0 for the top item, not
            // just the ones that moved.
            for (int count = 0; count < myContactList.size(); count++) {
                Contact contact = myContactList.get(count);
                contact.setPosition(count);
                databaseHelper.updateContact(contact);
            }

        }
    }
}
