// Stand-in for the device's contacts provider (authority com.android.contacts): data rows in an in-memory SQLite database.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, raw_contact_id INTEGER, lookup TEXT,"
                + " display_name TEXT, mimetype TEXT, data1 TEXT, data2 INTEGER, is_primary INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW contacts AS SELECT DISTINCT contact_id AS _id, lookup FROM data");
        return true;
    }

    /** data, or contacts/lookup/<key> (the contact of that lookup key). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() > 2) {
            selection = "lookup=?";
            selectionArgs = new String[]{path.get(2)};
        }
        return db.query(path.get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** One data row: contact_id, raw_contact_id, lookup, display_name, mimetype, data1, data2, is_primary. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts into the data table whatever the URI.
        return ContentUris.withAppendedId(uri, db.insert("data", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows, unlike the platform contacts provider.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 rows, unlike the platform provider.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
