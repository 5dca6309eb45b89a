/*
 * Turns peer and message operations into content-resolver calls on two provider URIs, building a
 * CallContact or MessageRecord from the first row of each cursor. Peers are matched on account,
 * number and domain and inserted when absent. Messages are matched on peer and self and
 * deduplicated on the server message id. Both insert paths read the new row back by the id parsed
 * from the URI that insert returns, so callers get the row as stored rather than the values they
 * passed in.
 */
package com.ellazo.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ellazo.manager.CallContact;
import com.ellazo.manager.MessageRecord;

/**
 * Reads and writes the remote and message tables through DataProvider.
 */
public class CallRecordStore {
    public static final Uri REMOTE_URI = Uri.parse("content://ng.stn.app.subscriber.data/remote");
    public static final Uri MESSAGE_URI = Uri.parse("content://ng.stn.app.subscriber.data/message");

    /** The stored peer, or null when there is none. */
    public static CallContact findContact(Context context, long accountId, String number, String domain) {
        // All three columns must match exactly, so the same number under another domain or account
        // is a different peer.
        return queryRemote(context, REMOTE_URI, "account_id=? AND number=? AND domain=?",
                new String[]{String.valueOf(accountId), number, domain});
    }

    /** The stored peer, made when missing. */
    public static CallContact findRemote(Context context, long accountId, String number, String domain) {
        CallContact contact = findContact(context, accountId, number, domain);
        if (contact != null) {
            return contact;
        }
        ContentValues values = new ContentValues();
        values.put("account_id", accountId);
        values.put("number", number);
        values.put("domain", domain);
        // Only the three key columns are written here; contact_id and display_name stay null until
        // CallLogUpdater fills them.
        Uri uri = context.getContentResolver().insert(REMOTE_URI, values);
        // parseId reads the trailing row id of the URI that DataProvider builds (remote/7 gives
        // 7), and that row is then read again to build the contact.
        return getRemote(context, ContentUris.parseId(uri));
    }

    public static CallContact getRemote(Context context, long id) {
        return queryRemote(context, ContentUris.withAppendedId(REMOTE_URI, id), null, null);
    }

    /**
     * Only the first row is read, so a selection that matches several peers yields whichever row
     * the database returns first; the cursor is closed in finally, after CallContact has copied
     * its columns.
     */
    private static CallContact queryRemote(Context context, Uri uri, String selection, String[] args) {
        Cursor c = context.getContentResolver().query(uri, null, selection, args, null);
        try {
            return c.moveToFirst() ? new CallContact(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The peer of a message address (number@domain, made when missing); the domain comes from peer when
     * it has one. Null when the address has no number.
     */
    public static CallContact getContact(Context context, long accountId, String peer, String number, String domain) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // For peer 200@host the domain becomes host; for peer 200, which has no @, the domain
        // argument is used. Everything after the first @ is taken whole.
        int at = peer.indexOf('@');
        return findRemote(context, accountId, number, at < 0 ? domain : peer.substring(at + 1));
    }

    private static MessageRecord queryMessage(Context context, String selection, String[] args, String order) {
        Cursor c = context.getContentResolver().query(MESSAGE_URI, null, selection, args, order);
        try {
            return c.moveToFirst() ? new MessageRecord(c) : null;
        } finally {
            c.close();
        }
    }

    /** The stored message with the highest server id between peer and self, or null. */
    public static MessageRecord findLastMessage(Context context, String peer, String self) {
        // The LIMIT travels inside the sort order because the query is assembled as ORDER BY
        // followed by this text, which puts the row with the largest msg_id first.
        return queryMessage(context, "peer=? AND self=?", new String[]{peer, self}, "msg_id DESC LIMIT 1");
    }

    public static MessageRecord getMessage(Context context, long id, String peer) {
        // Requiring the peer as well as the row id makes this return null when the row belongs to
        // another peer.
        return queryMessage(context, "_id=? AND peer=?", new String[]{String.valueOf(id), peer}, null);
    }

    public static MessageRecord queryMessageById(Context context, long id) {
        return queryMessage(context, "_id=?", new String[]{String.valueOf(id)}, null);
    }

    public static int updateMessage(Context context, long id, String peer, int duration,
                                    MessageRecord.MessageStatus status, byte[] content) {
        ContentValues values = new ContentValues();
        values.put("duration", duration);
        // The status is stored as the enum's ordinal, so reordering or inserting MessageStatus
        // constants changes what existing rows mean.
        values.put("status", status.ordinal());
        values.put("content", content);
        // Duration, status and content are overwritten together; the result is the number of
        // changed rows, which is 0 when no row has both that id and that peer.
        return context.getContentResolver().update(MESSAGE_URI, values, "_id=? AND peer=?",
                new String[]{String.valueOf(id), peer});
    }

    /** Stores one message of contact; a server id already stored for that peer keeps its row. */
    public static MessageRecord saveMessage(Context context, CallContact contact, String self, long msgId, String sender,
                                            MessageRecord.MessageStatus status, long time, byte[] content) {
        String peer = contact.getRemote();
        // The match also requires self. When a row exists it is returned as it is, and the new
        // sender, status, time and content are not written.
        MessageRecord record = queryMessage(context, "peer=? AND self=? AND msg_id=?",
                new String[]{peer, self, String.valueOf(msgId)}, null);
        if (record != null) {
            return record;
        }
        ContentValues values = new ContentValues();
        values.put("remote_id", contact.getId());
        values.put("peer", peer);
        values.put("self", self);
        values.put("msg_id", msgId);
        values.put("sender", sender);
        values.put("status", status.ordinal());
        values.put("duration", 0);
        values.put("time", time);
        values.put("content", content);
        Uri uri = context.getContentResolver().insert(MESSAGE_URI, values);
        return queryMessageById(context, ContentUris.parseId(uri));
    }
}
