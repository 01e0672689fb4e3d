/*
 * Keeps picked contacts in one SQLite table of three text columns: name, thumbnail string and
 * contact URI. Each read maps cursor columns by index (0 name, 1 thumbnail, 2 URI), so it depends
 * on the column order fixed in onCreate. The table has no key or unique constraint, so rows are
 * matched and deleted by name alone. A version bump drops and recreates the table, so stored rows
 * are lost.
 */
package com.zalvevan.launcher.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ContactDatabaseHelper extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "contact.db";
    // Contacts table name
    private static final String TABLE_CONTACTS = "contacts";
    // Contacts Table Columns names
    private static final String CONTACT_NAME = "contact_name";
    private static final String CONTACT_PHOTO = "contact_photo";
    private static final String CONTACT_URI = "contact_uri";

    /**
     * Constructor
     * @param context to inject the context
     */
    public ContactDatabaseHelper(Context context) {
        // Passing a null cursor factory gives default cursors; DATABASE_VERSION decides when
        // onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Reordering these columns would break the fixed indexes 0, 1 and 2 used when reading rows
        // back.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + "("
                + CONTACT_NAME + " TEXT," + CONTACT_PHOTO + " TEXT,"
                + CONTACT_URI + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored rows are discarded rather than migrated, then the empty table is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    /**
     * @return a list of contacts stored in the db.
     */
    public ArrayList<Contact> listContacts() {
        String sql = "select * from " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Contact> contacts = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        // On an empty table moveToFirst is false, so an empty list is returned, not null.
        if (cursor.moveToFirst()) {
            do {
                Contact myContact = new Contact();
                myContact.setName(cursor.getString(0));
                myContact.setThumb(cursor.getString(1));
                myContact.setUri(cursor.getString(2));
                contacts.add(myContact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The helper reopens the database on the next getReadableDatabase or getWritableDatabase
        // call, so later calls still work.
        db.close();
        return contacts;
    }

    /**
     *
     * @param contact the user selected contact
     */
    public void addContact(Contact contact) {
        ContentValues values = new ContentValues();
        values.put(CONTACT_NAME, contact.getName());
        values.put(CONTACT_PHOTO, contact.getThumb());
        values.put(CONTACT_URI, contact.getUri());
        // insert row
        SQLiteDatabase db = this.getWritableDatabase();
        // Nothing checks for an existing row, so adding the same name twice stores two rows.
        db.insert(TABLE_CONTACTS, null, values);
    }

    /**
     * @param name the user selected contact name, so it can populate
     *             the parcelable
     * @return the user selected contact
     */
    public Contact findContact(String name) {
        String query = "Select * FROM " + TABLE_CONTACTS + " WHERE "
                + CONTACT_NAME + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Contact contact = new Contact();
        // A null name is bound as an empty string because SQLite bind arguments cannot be null.
        Cursor cursor = db.rawQuery(query, new String[] { name != null ? name : "" });
        // With no match the caller gets a blank Contact, never null; with duplicate names only the
        // first row is read.
        if (cursor.moveToFirst()) {
            contact.setName(cursor.getString(0));
            contact.setThumb(cursor.getString(1));
            contact.setUri(cursor.getString(2));
        }
        cursor.close();
        return contact;
    }

    /**
     * Deletes every stored contact.
     */
    public void deleteAllContacts() {
        // A null where clause removes every row.
        this.getWritableDatabase().delete(TABLE_CONTACTS, null, null);
    }

    /**
     * @param name of the user selected contact
     */
    public void deleteContact(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row with this name is removed, duplicates included.
        db.delete(TABLE_CONTACTS, CONTACT_NAME + " = ?",
                new String[] { name });
    }
}
