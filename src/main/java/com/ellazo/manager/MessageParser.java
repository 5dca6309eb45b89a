package com.ellazo.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ellazo.PortApplication;
import com.ellazo.database.CallRecordStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import app.chat.ApiEndpoints;
import app.chat.LogFileUtils;
import app.chat.RequestManager;

/**
 * Turns a page of PBX messages into stored MessageRecords.
 */
public class MessageParser {
    /**
     * Stores each message of the page for contact, skipping those without a sender, adds their server ids
     * to ids and (up to maxKept of them) to records when records is not null, and asks loader to download
     * the file of each file message (content with a "url"). Returns the record of the newest message when
     * forward, of the oldest otherwise: the anchor of the next page; null when nothing was stored.
     */
    public static MessageRecord parseMessages(JSONArray messages, CallContact contact, List<MessageRecord> records,
                                              int maxKept, boolean forward, List<String> ids,
                                              RequestManager.ResponseCallback loader) throws JSONException {
        Context context = PortApplication.getContext();
        Account2 account = AccountManager.getAccount(context);
        String self = account.getUserName() + "@" + account.getDomain();
        MessageRecord last = null;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            String sender = message.optString("sender_extension");
            if (TextUtils.isEmpty(sender)) {
                continue;
            }
            long msgId = message.getLong("msg_id");
            JSONObject content = message.getJSONObject("content");
            String url = content.optString("url");
            MessageRecord record = CallRecordStore.saveMessage(context, contact, self, msgId, sender,
                    TextUtils.isEmpty(url) ? MessageRecord.MessageStatus.SUCCESS : MessageRecord.MessageStatus.PENDING,
                    message.optLong("time"), content.toString().getBytes());
            ids.add(String.valueOf(msgId));
            if (records != null && records.size() < maxKept) {
                records.add(record);
            }
            if (!TextUtils.isEmpty(url)) {
                File target = new File(LogFileUtils.getCachePath(context), msgId + "_" + url.substring(url.lastIndexOf('/') + 1));
                RequestManager.getInstance().download(new RequestManager.RequestTag(ApiEndpoints.ApiType.FILE_DOWNLOAD,
                                contact.getRemote(), record.getId(), record.getTime()),
                        url.startsWith("/") ? ApiEndpoints.buildUrl(url) : url, target, loader);
            }
            if (last == null || (forward ? msgId > last.getMessageId() : msgId < last.getMessageId())) {
                last = record;
            }
        }
        return last;
    }
}
