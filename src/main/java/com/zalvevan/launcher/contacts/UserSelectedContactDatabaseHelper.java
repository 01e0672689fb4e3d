/*
 * Keeps the user's chosen contacts in one SQLite table of name, Base64 thumbnail, URI and
 * position, with no key or uniqueness constraint. Every delete, update and lookup matches on the
 * name column. getInstance shares one helper built on the application context, while the public
 * constructor makes separate helpers on the same file. Reads return Contact objects or a set of
 * names, and writes take a Contact that toValues turns into column values.
 */
package com.zalvevan.launcher.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * SQLite store of the contacts the user picked in ContactSelectActivity, each with its place in
 * the left page's contacts bar. Rows are keyed by contact name, like the selection set.
 */
public class UserSelectedContactDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number runs onUpgrade, which drops the table, so every stored contact is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "user_selected_contacts.db";
    private static final String TABLE_CONTACTS = "selected_contacts";
    private static final String CONTACT_NAME = "contact_name";
    private static final String CONTACT_PHOTO = "contact_photo";
    private static final String CONTACT_URI = "contact_uri";
    private static final String CONTACT_POSITION = "contact_position";

    private static UserSelectedContactDatabaseHelper sInstance;

    /**
     * Shared helper on the application context, never closed by its users.
     */
    public static synchronized UserSelectedContactDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserSelectedContactDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public UserSelectedContactDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is declared unique, so several rows may share a name. SQLite's implicit rowid
        // keeps the insertion order that listContacts uses to break ties.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + "(" + CONTACT_NAME + " TEXT,"
                + CONTACT_PHOTO + " TEXT," + CONTACT_URI + " TEXT,"
                + CONTACT_POSITION + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    /**
     * @return the names of all stored contacts
     */
    public Set<String> getContactNames() {
        // A set, so a name stored in several rows is listed once.
        Set<String> names = new HashSet<>();
        Cursor cursor = getReadableDatabase().query(TABLE_CONTACTS, new String[]{CONTACT_NAME},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    public void addContact(Contact contact) {
        // This always inserts a new row, even when the name is already stored. Use getContactNames
        // first to keep one row per name.
        getWritableDatabase().insert(TABLE_CONTACTS, null, toValues(contact));
    }

    /**
     * Deletes every row with this name.
     */
    public void deleteContact(String name) {
        getWritableDatabase().delete(TABLE_CONTACTS, CONTACT_NAME + " = ?",
                new String[]{name});
    }

    /**
     * Rewrites the thumbnail, URI and position of the rows with the contact's name.
     */
    public void updateContact(Contact contact) {
        ContentValues values = toValues(contact);
        // The name only selects the rows and is never rewritten. If no row has that name, nothing
        // changes and no row is added.
        values.remove(CONTACT_NAME);
        getWritableDatabase().update(TABLE_CONTACTS, values, CONTACT_NAME + " = ?",
                new String[]{contact.getName()});
    }

    /**
     * @return the stored contacts by ascending position; equal positions keep insertion order
     */
    public ArrayList<Contact> listContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_CONTACTS,
                new String[]{CONTACT_NAME, CONTACT_PHOTO, CONTACT_URI, CONTACT_POSITION},
                null, null, null, null, CONTACT_POSITION + " ASC, rowid ASC");
        while (cursor.moveToNext()) {
            Contact contact = new Contact();
            contact.setName(cursor.getString(0));
            // A NULL thumbnail or URI column comes back as null.
            contact.setThumb(cursor.getString(1));
            contact.setUri(cursor.getString(2));
            contact.setPosition(cursor.getInt(3));
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }

    private static ContentValues toValues(Contact contact) {
        ContentValues values = new ContentValues();
        values.put(CONTACT_NAME, contact.getName());
        values.put(CONTACT_PHOTO, contact.getThumb());
        values.put(CONTACT_URI, contact.getUri());
        values.put(CONTACT_POSITION, contact.getPosition());
        return values;
    }
}
