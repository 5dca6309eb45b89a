/*
 * Sets the contact_id and display_name columns of one remote-table row, addressed by appending its
 * row id to CallRecordStore's remote URI.
 */
package com.ellazo.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;

/**
 * Writes a phone contact's id and name onto a stored peer.
 */
public class CallLogUpdater {
    /**
     * Returns the provider's count of updated rows, which is 0 when no row has that id.
     */
    public static int updateContact(ContentResolver resolver, long rowId, String contactId, String name) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("display_name", name);
        return resolver.update(ContentUris.withAppendedId(CallRecordStore.REMOTE_URI, rowId), values, null, null);
    }
}
