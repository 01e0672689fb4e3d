// Stand-in for the device's contacts provider, which Robolectric lacks: only what the app reads.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

/**
 * Keeps contacts in an in-memory table with the columns _id, display_name, lookup,
 * has_phone_number, starred and photo_thumb_uri. Inserting into Contacts.CONTENT_URI adds one;
 * Contacts.CONTENT_URI lists all of them, Contacts.CONTENT_STREQUENT_URI only the starred ones.
 * Register it for ContactsContract.AUTHORITY (e.g. Robolectric.setupContentProvider).
 */
public class StubContactsProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contacts (" + Contacts._ID + " INTEGER PRIMARY KEY, "
                + Contacts.DISPLAY_NAME + " TEXT, " + Contacts.LOOKUP_KEY + " TEXT, "
                + Contacts.HAS_PHONE_NUMBER + " INTEGER DEFAULT 0, "
                + Contacts.STARRED + " INTEGER DEFAULT 0, " + Contacts.PHOTO_THUMBNAIL_URI + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (uri.equals(Contacts.CONTENT_STREQUENT_URI)) {
            // Any selection the caller passed is replaced and only starred rows come back; the
            // real strequent URI also returns frequently contacted ones.
            selection = Contacts.STARRED + " = 1";
            selectionArgs = null;
        } else if (!uri.equals(Contacts.CONTENT_URI)) {
            return null;
        }
        return mDb.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Accepts an insert on any URI, whereas the real contacts provider rejects inserts into
        // Contacts.CONTENT_URI.
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, mDb.insert("contacts", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
