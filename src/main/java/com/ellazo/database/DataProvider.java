/*
 * Backs two SQLite tables, remote and message, behind content URIs whose matcher codes come from
 * UriRouter. Each operation maps the URI to a code and rejects codes that have no table. It then
 * picks the table and, for item codes, adds a row-id filter taken from the URI's last segment.
 * Writes notify observers of the URI they were called with, and query cursors register on their
 * URI, so open cursors hear about later writes.
 */
package com.ellazo.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.cursor.UriRouter;

/**
 * The app's store: the remote (peers) and message tables, routed by UriRouter's codes.
 */
public class DataProvider extends ContentProvider {
    static final String TABLE_REMOTE = "remote";
    static final String TABLE_MESSAGE = "message";

    static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // onCreate runs only when the database file does not exist yet, so a later schema
            // change reaches existing installs only through a higher version number and onUpgrade.
            super(context, "ellazo.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE remote (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id INTEGER, "
                    + "number TEXT, domain TEXT, contact_id TEXT, display_name TEXT)");
            db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, remote_id INTEGER, "
                    + "peer TEXT, self TEXT, msg_id INTEGER, sender TEXT, status INTEGER, duration INTEGER, "
                    + "time INTEGER, content BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DbHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DbHelper(getContext());
        return true;
    }

    private static String table(int code) {
        switch (code) {
            case 13366:
            case 13367:
                return TABLE_MESSAGE;
            case 13370:
            case 13371:
                return TABLE_REMOTE;
        }
        return null;
    }

    private static int match(Uri uri) {
        // UriMatcher returns -1 for a URI it cannot match; table maps that code to null, which
        // ends in IllegalArgumentException.
        int code = UriRouter.getUriMatcher().match(uri);
        if (table(code) == null) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return code;
    }

    /** An item route (code 13366 or 13370) narrows the selection to its row id. */
    private static String where(int code, String selection) {
        if (code != 13366 && code != 13370) {
            return selection;
        }
        // With a null or empty selection the result is just _id=?; otherwise both parts are
        // wrapped in parentheses and joined with AND.
        return DatabaseUtils.concatenateWhere(selection, "_id=?");
    }

    private static String[] whereArgs(int code, Uri uri, String[] selectionArgs) {
        if (code != 13366 && code != 13370) {
            return selectionArgs;
        }
        // The id goes after the caller's arguments so it lines up with the _id=? that where
        // appends last. For example, an update on remote/5 with no selection runs WHERE _id=? with
        // arguments [5].
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        Cursor cursor = helper.getReadableDatabase().query(table(code), projection, where(code, selection),
                whereArgs(code, uri, selectionArgs), null, null, sortOrder);
        // Registering the notification URI lets the notifyChange calls in insert, update and
        // delete reach anyone observing this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        long id = helper.getWritableDatabase().insert(table(code), null, values);
        // SQLiteDatabase.insert returns -1 on failure; in that case no change is announced and the
        // caller gets null.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The URI is built from the table name rather than the incoming URI, so it always ends in
        // the new row id that ContentUris.parseId reads.
        return ContentUris.withAppendedId(Uri.parse("content://ng.stn.app.subscriber.data/" + table(code)), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = helper.getWritableDatabase().delete(table(code), where(code, selection), whereArgs(code, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = helper.getWritableDatabase().update(table(code), values, where(code, selection), whereArgs(code, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
