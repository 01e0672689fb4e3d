// Stand-in for the device's calendar provider, which Robolectric lacks: only what the app reads.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Instances;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the events inserted (into any calendar URI) in memory, each with its Instances columns
 * (event_id, title, begin, end, allDay), earliest first. A query of Instances.CONTENT_URI
 * (instances/when/BEGIN/END) lists the ones overlapping that span. An insert notifies observers of
 * CalendarContract.CONTENT_URI. Register it for CalendarContract.AUTHORITY (e.g.
 * Robolectric.setupContentProvider).
 */
public class StubCalendarProvider extends ContentProvider {
    private final List<ContentValues> mEvents = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        long from = Long.parseLong(uri.getPathSegments().get(2));
        long to = Long.parseLong(uri.getPathSegments().get(3));
        // Selection, its arguments and sortOrder are ignored and rows stay earliest first, whereas
        // the real calendar provider applies them.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues event : mEvents) {
            if (event.getAsLong(Instances.BEGIN) >= to || event.getAsLong(Instances.END) <= from) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) row[i] = event.get(projection[i]);
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mEvents.add(values);
        mEvents.sort(Comparator.comparing(event -> event.getAsLong(Instances.BEGIN)));
        getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
        // Returns the URI it was given, while the real calendar provider returns the new event's
        // URI with its id appended.
        return uri;
    }
}
