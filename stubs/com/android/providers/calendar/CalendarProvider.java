// Stand-in for the device's calendar provider (authority com.android.calendar): calendars and single events in an in-memory SQLite database.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.format.DateUtils;

import java.util.List;
import java.util.TimeZone;

public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, calendar_displayName TEXT,"
                + " ownerAccount TEXT, calendar_color INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER,"
                + " dtend INTEGER, allDay INTEGER DEFAULT 0, startDay INTEGER, startMinute INTEGER)");
        // Yields one row per event, so recurring events are not expanded as on the platform's
        // instances URI.
        db.execSQL("CREATE VIEW instances AS SELECT events._id AS event_id, calendar_id, title, dtstart AS begin,"
                + " dtend AS end, allDay, startDay, startMinute, calendar_displayName, calendar_color"
                + " FROM events JOIN calendars ON calendars._id = calendar_id");
        return true;
    }

    /** calendars, events, or instances/when/<begin>/<end>: the instances overlapping that window. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("instances")) {
            String[] args = new String[2 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = path.get(3);
            args[1] = path.get(2);
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 2, selectionArgs.length);
            }
            selection = "begin<=? AND end>=?" + (selection == null ? "" : " AND (" + selection + ")");
            selectionArgs = args;
        }
        return db.query(path.get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** A row of calendars or events; an event gets its start day (Julian) and minute, all-day ones in UTC. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("events")) {
            long start = values.getAsLong("dtstart");
            Integer allDay = values.getAsInteger("allDay");
            start += allDay != null && allDay == 1 ? 0 : TimeZone.getDefault().getOffset(start);
            values.put("startDay", start / DateUtils.DAY_IN_MILLIS + 2440588);
            values.put("startMinute", start % DateUtils.DAY_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS);
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows, unlike the platform calendar provider, which updates
        // matching rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 rows, unlike the platform provider, which deletes matching
        // rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
