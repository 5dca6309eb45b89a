/*
 * Copies the id, number, domain and display name of the cursor's current row into an immutable
 * peer value.
 */
package com.ellazo.manager;

import android.database.Cursor;

/**
 * One row of the remote table: a peer this account calls or messages.
 */
public class CallContact {
    private final long id;
    private final String number;
    private final String domain;
    private final String displayName;

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the cursor
     * must include all four columns.
     */
    public CallContact(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        number = cursor.getString(cursor.getColumnIndexOrThrow("number"));
        domain = cursor.getString(cursor.getColumnIndexOrThrow("domain"));
        displayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
    }

    public long getId() {
        return id;
    }

    public long getRowId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getDisplayName() {
        return displayName == null ? number : displayName;
    }

    public String getRemote() {
        // Number 200 with domain host gives 200@host, the peer key that message rows use.
        return number + "@" + domain;
    }
}
