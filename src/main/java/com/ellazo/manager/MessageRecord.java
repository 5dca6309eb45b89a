/*
 * Reads one row of the message table once into final fields, so a record does not follow later
 * changes to its row. MessageParser gets these from CallRecordStore.saveMessage, uses getMessageId
 * to pick the anchor of the next page, and uses getId with getTime to tag file downloads.
 */
package com.ellazo.manager;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored message (a row of the message table).
 */
public class MessageRecord {
    public enum MessageStatus {
        PENDING, SUCCESS
    }

    private final long id;
    private final long messageId;
    private final MessageStatus status;
    private final int duration;
    private final long time;
    private final byte[] content;

    public MessageRecord(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        messageId = cursor.getLong(cursor.getColumnIndexOrThrow("msg_id"));
        // The status column holds the enum's ordinal, so 0 is PENDING and 1 is SUCCESS; any other
        // value throws ArrayIndexOutOfBoundsException.
        status = MessageStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow("status"))];
        duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
        time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
        content = cursor.getBlob(cursor.getColumnIndexOrThrow("content"));
    }

    /** The local row id. */
    public long getId() {
        return id;
    }

    /** The server's message id. */
    public long getMessageId() {
        return messageId;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public int getDuration() {
        return duration;
    }

    public long getTime() {
        return time;
    }

    /** The content as JSON; empty when it is not JSON. */
    public JSONObject getContentJson() {
        try {
            // Decodes with the platform charset, the same one MessageParser uses when it stores
            // content.toString().getBytes(); each call returns a new object.
            return new JSONObject(new String(content));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
