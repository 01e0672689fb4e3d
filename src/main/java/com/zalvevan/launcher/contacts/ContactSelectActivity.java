package com.zalvevan.launcher.contacts;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalvevan.launcher.CyanideActivity;
import com.zalvevan.launcher.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists device contacts so the user can toggle which ones to keep. Each toggle is written to the
 * database as soon as it is clicked.
 */
public class ContactSelectActivity extends Activity implements ContactSelectionAdapter.ItemClickListener  {

    /* List to hold a collection of contact objects */
    public static List<Contact> mAllContacts;
    /* Recycler view adapter */
    private ContactSelectionAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select);
        mActionBar = getActionBar();

        if (mActionBar != null) {
            mActionBar.setTitle("Select contacts");
        }
        // Recreated on each create. It is static so SelectableAdapter.toggleSelection can read the
        // same list by position.
        mAllContacts = new ArrayList<>();
        /* initialize the recycler view */
        mRecyclerView = findViewById(R.id.contact_recycler);
        mRecyclerView.setHasFixedSize(true);
        /* keep the orientation at veritical */
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));

        /* get the user permission if version is marshmallow */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // The request returns at once, so the check below only passes if permission was
                // already granted.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_CONTACTS}, 0);
            }
            if (checkContactPermission()) {
                new FetchContacts().execute();
            }
        } else {
            // if version is less that marshmallow, then fetch contacts
            // directly
            new FetchContacts().execute();
        }
        /*
         * Send the user selected contacts, to the preference
         */
        Button selectButton = findViewById(R.id.select_text);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* Alert the preference */
                finish();
                // Tells CyanideActivity that the contact selection has changed.
                CyanideActivity.prefChanged = true;
            }
        });
        /**
         * Cancel change and toast no further changes were made
         */
        Button cancelButton = findViewById(R.id.cancel_text);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Toast.makeText(ContactSelectActivity.this,
                        "No changes were made", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @return if permissions were granted
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkContactPermission() {
        // Only reached on M or later, where Activity.checkSelfPermission exists.
        return (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The request made in onCreate returns here; once granted, the contacts are fetched.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new FetchContacts().execute();
        }
    }

    @Override
    public void onItemClicked(int position) {
        // The position indexes mAllContacts, the same list the adapter shows, so both refer to the
        // same contact.
        mAdapter.toggleSelection(
                mActionBar, position, mAllContacts.get(position).getName());

    }

    /**
     * Fetches the required contact information like contact name,
     * contact image and contact uri.
     * All info is stored in an ArrayList of Contact objects. Those
     * objects are then passed to the adapter, so the user can choose
     * which contacts to store
     */
    private class FetchContacts extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog = new ProgressDialog(ContactSelectActivity.this);
        // The list of the activity that started this task, so a task left from before a
        // recreation does not fill the new one.
        final List<Contact> contacts = mAllContacts;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading...");
            dialog.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // Sorted by display name, so list order and the positions assigned below follow
            // alphabetical order.
            Cursor contactCursor = getContentResolver()
                    .query(ContactsContract.Contacts.CONTENT_URI,
                            null, null, null,
                            ContactsContract.Contacts.DISPLAY_NAME + " ASC");

            if (contactCursor != null) {
                int position = 0;
                if (contactCursor.getCount() > 0) {
                    while (contactCursor.moveToNext()) {
                        Uri lookupUri;
                        Bitmap photo = null;
                        ContentResolver crThumb = getContentResolver();
                        String imageUri;
                        // HAS_PHONE_NUMBER is read as a string; parseInt throws
                        // NumberFormatException if it is null.
                        int hasPhoneNumber = Integer.parseInt(
                                contactCursor.getString(
                                        contactCursor.getColumnIndex(
                                                ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                        String displayName
                                = contactCursor.getString(contactCursor
                                .getColumnIndex(
                                        ContactsContract.Contacts.DISPLAY_NAME));
                        /* Initialize the contact object */
                        final Contact contact = new Contact();

                        // Only rows with a phone number and a name are listed.
                        if (hasPhoneNumber > 0 && displayName != null && !displayName.isEmpty()) {
                            int idIndex = contactCursor.getColumnIndex(
                                    ContactsContract.Contacts._ID);
                            int lookupKeyIndex = contactCursor.getColumnIndex(
                                    ContactsContract.Contacts.LOOKUP_KEY);
                            // The lookup URI combines _ID and LOOKUP_KEY, so the contact can still
                            // be resolved if its row id changes.
                            lookupUri = ContactsContract.Contacts
                                    .getLookupUri(contactCursor
                                            .getLong(idIndex),
                                            contactCursor
                                                    .getString(lookupKeyIndex));
                            String name = contactCursor
                                    .getString(
                                            contactCursor.getColumnIndex(
                                                    ContactsContract.Contacts
                                                            .DISPLAY_NAME));

                            imageUri = contactCursor.getString(contactCursor
                                    .getColumnIndex(
                                            ContactsContract.Contacts
                                                    .PHOTO_THUMBNAIL_URI));
                            // With no thumbnail URI, or if loading fails, photo stays null.
                            if (imageUri != null) {
                                try {
                                    photo = MediaStore.Images.Media
                                            .getBitmap(
                                                    crThumb, Uri.parse(
                                                            imageUri));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            ByteArrayOutputStream stream =
                                    new ByteArrayOutputStream();
                            // With no photo, the stream stays empty and the encoded thumb is an
                            // empty string. The selection adapter shows that as a letter avatar.
                            if (photo != null) {
                                photo.compress(Bitmap.CompressFormat.PNG,
                                        100, stream);
                            }
                            // Base64.DEFAULT puts line breaks in long thumbnails.
                            byte[] byteArray = stream.toByteArray();
                            /* Encode the bitmap thumbnail as a string */
                            String imageString = Base64.encodeToString(
                                    byteArray, Base64.DEFAULT);
                            contact.setThumb(imageString);
                            contact.setName(name);
                            contact.setUri(lookupUri.toString());
                            // Only contacts that pass the filter get a position, so this counts
                            // kept contacts, not cursor rows.
                            contact.setPosition(position++);
                            /* add the contact to the big collection list */
                            contacts.add(contact);
                        }
                        /* initialize the recycler view with the list */
                        mAdapter = new ContactSelectionAdapter(
                                ContactSelectActivity.this, contacts,
                                ContactSelectActivity.this);
                    }
                }
                contactCursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // mAdapter is still null if the cursor was null or empty, and then the list gets no
            // adapter.
            super.onPostExecute(aVoid);
            /* Sets the final version of the adapter */
            mRecyclerView.setAdapter(mAdapter);
            dialog.dismiss();
        }
    }
}
