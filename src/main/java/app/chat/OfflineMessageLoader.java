/*
 * Syncs chat messages from the PBX server into the local store through a lazily created singleton.
 * fetchSessions asks for the conversation list, and for each peer handleResponse either fetches
 * the newest 100 messages or resumes after the last stored record. Each request carries an ApiType
 * tag, and that tag picks the branch of handleResponse that parses the page through MessageParser
 * and reports the stored ids back as read. The *_ALL tags keep requesting while a page comes back
 * with exactly 100 messages, while the *_PAGE tags stop after one. handleFailure only reports
 * REFRESH_FAILED to messageListView when a view is set.
 */
package app.chat;

import android.content.Context;
import android.text.TextUtils;

import com.ellazo.PortApplication;
import com.ellazo.database.CallRecordStore;
import com.ellazo.manager.AccountManager;
import com.ellazo.manager.Account2;
import com.ellazo.manager.CallContact;
import com.ellazo.manager.MessageParser;
import com.ellazo.manager.MessageRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Headers;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import media.MediaUtil;

/**
 * 离线消息加载器。
 * 作用：拉取离线消息、分页与会话列表的领域封装。
 */
public class OfflineMessageLoader extends BaseRequestHandler implements RequestManager.ResponseCallback, SessionFetcher{
    /**
     * volatile makes other threads see a fully constructed instance once the reference is
     * published by getInstance.
     */
    private static volatile OfflineMessageLoader instance = null;
    int retryCount  = -1;
    boolean syncing = false;
    /**
     * Receives failure states in handleFailure; each use there checks it for null first.
     */
    MessageListView messageListView;

    public static OfflineMessageLoader getInstance() {
        // The first check avoids locking once the instance exists, and the second check under the
        // class lock stops two threads from each building one.
        if (instance == null) {
            synchronized (OfflineMessageLoader.class) {
                if (instance == null) {
                    instance = new OfflineMessageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Requests the contact list with pagination 0 and exten sent as status. The request carries
     * only those two parameters. With no callback the reply comes back to this object and lands in
     * the PBX_MESSAGE_SESSIONS branch. A null url from buildUrl sends nothing.
     */
    @Override
    public void fetchSessions(String exten, int offset, int limit, RequestManager.ResponseCallback callback) {
        RequestManager.ResponseCallback cb = callback == null ?  this : callback;
        String url =  ApiEndpoints.buildUrl("/api/comm_message/contact_list");
        if(url != null) {
            HashMap<String, String> headers = new HashMap<String, String>();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pagination", "0");
            params.put("status", exten);

            RequestManager.getInstance().sendRequest(new RequestManager.RequestTag(ApiEndpoints.ApiType.PBX_MESSAGE_SESSIONS), url, 0, headers, params, cb);
        }
    }

    /**
     * Dispatches on the tag type set when the request was sent. Each message-list branch takes
     * sender and receiver from the query parameters of the original request rather than from the
     * reply, so it knows which conversation the page belongs to. An empty response or a count of 0
     * changes nothing. A break inside a case leaves the whole switch.
     */
    @Override
    public void handleResponse(final RequestManager.RequestTag tag, Request request, int responseCode, Headers headers, String response) {
        Context context = PortApplication.getContext();
        switch(tag.getType()) {
            case PBX_MESSAGE_SESSIONS: {
                if(!TextUtils.isEmpty(response)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        // The extensions array is read only when count is positive, so a count of
                        // 0 ends the sync with no further requests.
                        int extensCount = json.getInt("count");
                        if(extensCount > 0) {
                            JSONArray extensArray = json.getJSONArray("extensions");
                            Account2 account = AccountManager.getAccount(PortApplication.getContext());
                            String host = null;
                            if(account != null) {
                                host = account.getDomain();
                            } else {
                                // Without an account there is no self to sync for.
                                break;
                            }
                            // accountName has the form user@domain, the key used with each peer to
                            // find the last locally stored message.
                            String accountName = account.getUserName() + "@" + host;
                            for (int i = 0; i < extensArray.length(); i++) {
                                JSONObject exten = extensArray.getJSONObject(i);
                                String extenNumber  = exten.getString("extension_number") + "@" + host;
                                MessageRecord messageRecord = CallRecordStore.findLastMessage(PortApplication.getContext(), extenNumber, accountName);
                                // With nothing stored for this peer there is no message id to
                                // resume from, so the newest page is fetched instead.
                                if (messageRecord == null) {
                                    loadLatestMessages(extenNumber, 100, 0, this);//拿最新的100条数据
                                } else {
                                    // With continueToEnd true, the reply comes back as
                                    // OFFLINE_LIST_AFTER_ALL, which keeps paging while pages come
                                    // back full.
                                    loadAfterMessages(messageRecord, extenNumber, 100, this, true);//获取该messageRecord之后的数据
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            break;

            case OFFLINE_LIST_LATEST: {
                if(!TextUtils.isEmpty(response)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        int count = json.getInt("count");
                        if(count > 0) {
                            ArrayList<String> ids = new ArrayList<String>();
                            JSONArray messageArray = json.getJSONArray("messages");

                            // The request that produced this reply holds the conversation's
                            // parties, because the parameters were set by loadLatestMessages.
                            String sender = request.url().queryParameter("sender_extension");
                            String receiver = request.url().queryParameter("receiver_extension");
                            if(TextUtils.isEmpty(sender) || TextUtils.isEmpty(sender)) {
                                // Leaves the switch, so nothing is parsed or marked read.
                                break;
                            }
                            Account2 account = AccountManager.getAccount(context);

                            // This branch and OFFLINE_LIST_BETWEEN pass false to extractNumber,
                            // while the paging branches pass true.
                            String number = ExtensionUtil.extractNumber(sender, false);
                            // peer and self get the account domain through withDomain and are used
                            // for the contact lookup and for marking messages read.
                            String peer = ExtensionUtil.withDomain(sender, account.getDomain());
                            String self = ExtensionUtil.withDomain(receiver, account.getDomain());

                            CallContact peerContact = CallRecordStore.getContact(context, account.getId(), peer, number, account.getDomain());

                            // With no matching contact the page is dropped: nothing is parsed and
                            // nothing is marked read.
                            if(peerContact == null){
                                return;
                            } else {
                                // ids goes in empty and is then sent to markMessagesRead, which
                                // sends nothing if the list stays empty.
                                MessageParser.parseMessages(messageArray, peerContact, null, 12, true, ids,this);
                            }

                            // Reports this page's ids with peer as sender and self as receiver.
                            // The reply is tagged OFFLINE_UPDATE, which has no case in this
                            // switch.
                            markMessagesRead(peer, self,  ids, "", this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            break;

            // Handled with the same steps as OFFLINE_LIST_LATEST, including extractNumber with
            // false and no follow-up request.
            case OFFLINE_LIST_BETWEEN:
                if(!TextUtils.isEmpty(response)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        int count = json.getInt("count");
                        if(count > 0) {
                            ArrayList<String> ids = new ArrayList<String>();
                            JSONArray messageArray = json.getJSONArray("messages");

                            String sender = request.url().queryParameter("sender_extension");
                            String receiver = request.url().queryParameter("receiver_extension");
                            if(TextUtils.isEmpty(sender) || TextUtils.isEmpty(sender)) {
                                break;
                            }
                            Account2 account = AccountManager.getAccount(context);

                            // Unlike the other branches, self is built before number and peer
                            // here, though the order has no effect on the result.
                            String self = ExtensionUtil.withDomain(receiver, account.getDomain());

                            String number = ExtensionUtil.extractNumber(sender, false);
                            String peer = ExtensionUtil.withDomain(sender, account.getDomain());

                            CallContact peerContact = CallRecordStore.getContact(context,  account.getId(), peer, number, account.getDomain());

                            if(peerContact == null) {
                                return;
                            } else {
                                MessageParser.parseMessages(messageArray, peerContact, null, 12, true, ids, this);
                            }

                            markMessagesRead(peer, self, ids, "", this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            break;

            // One page of newer messages: it is parsed and marked read, and no follow-up request
            // is sent, so paging stops here.
            case OFFLINE_LIST_AFTER_PAGE:
                if(!TextUtils.isEmpty(response)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        int count = json.getInt("count");
                        if(count > 0) {
                            ArrayList<String> ids = new ArrayList<String>();
                            JSONArray messageArray = json.getJSONArray("messages");

                            String sender = request.url().queryParameter("sender_extension");
                            String receiver = request.url().queryParameter("receiver_extension");
                            if(TextUtils.isEmpty(sender) || TextUtils.isEmpty(sender)) {
                                break;
                            }
                            Account2 account = AccountManager.getAccount(context);

                            // The paging branches pass true to extractNumber, unlike
                            // OFFLINE_LIST_LATEST and OFFLINE_LIST_BETWEEN.
                            String number = ExtensionUtil.extractNumber(sender, true);
                            String peer = ExtensionUtil.withDomain(sender, account.getDomain());
                            String self = ExtensionUtil.withDomain(receiver, account.getDomain());
                            CallContact peerContact = CallRecordStore.getContact(context, account.getId(), peer, number, account.getDomain());
                            if(peerContact == null){
                                return;
                            } else {
                                MessageParser.parseMessages(messageArray, peerContact, null, 12, true, ids, this);
                            }

                            markMessagesRead(peer, self, ids, "", this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            break;

            // Handled like OFFLINE_LIST_AFTER_ALL: a full page triggers another request for newer
            // messages.
            case PBX_SESSION_MESSAGE:
                if(!TextUtils.isEmpty(response)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        int count = json.getInt("count");
                        if(count > 0) {
                            ArrayList<String> ids = new ArrayList<String>();
                            JSONArray messageArray = json.getJSONArray("messages");

                            String sender = request.url().queryParameter("sender_extension");
                            String receiver = request.url().queryParameter("receiver_extension");
                            if(TextUtils.isEmpty(sender) || TextUtils.isEmpty(sender)) {
                                break;
                            }
                            Account2 account = AccountManager.getAccount(context);

                            String number = ExtensionUtil.extractNumber(sender, true);
                            String peer = ExtensionUtil.withDomain(sender, account.getDomain());
                            String self = ExtensionUtil.withDomain(receiver, account.getDomain());

                            CallContact peerContact = CallRecordStore.getContact(context, account.getId(), peer, number, account.getDomain());
                            if(peerContact == null){
                                return;
                            } else {
                                // The record returned by parseMessages becomes the anchor for the
                                // next page.
                                MessageRecord lastRecord = MessageParser.parseMessages(messageArray, peerContact, null, 12, true, ids, this);
                                markMessagesRead(peer, self, ids, "", this);
                                // Exactly 100 means the page was full, so more may follow. The
                                // next request asks for messages after lastRecord and is tagged
                                // OFFLINE_LIST_AFTER_ALL. For example, 250 new messages arrive as
                                // pages of 100, 100 and 50, and the short page ends the chain.
                                if (count == 100) {
                                    loadAfterMessages(lastRecord, peer, 100, this, true);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;

            // Reached through loadAfterMessages with continueToEnd true, both from the session
            // sync and from the chains in this branch and PBX_SESSION_MESSAGE.
            case OFFLINE_LIST_AFTER_ALL: {
                if(!TextUtils.isEmpty(response)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        int count = json.getInt("count");
                        if(count > 0) {
                            ArrayList<String> ids = new ArrayList<String>();
                            JSONArray messageArray = json.getJSONArray("messages");

                            String sender = request.url().queryParameter("sender_extension");
                            String receiver = request.url().queryParameter("receiver_extension");
                            if(TextUtils.isEmpty(sender) || TextUtils.isEmpty(sender)) {
                                break;
                            }
                            Account2 account = AccountManager.getAccount(context);

                            String number = ExtensionUtil.extractNumber(sender, true);
                            String peer = ExtensionUtil.withDomain(sender, account.getDomain());
                            String self = ExtensionUtil.withDomain(receiver, account.getDomain());

                            CallContact peerContact = CallRecordStore.getContact(context, account.getId(), peer, number, account.getDomain());
                            if(peerContact == null){
                                return;
                            } else {
                                MessageRecord lastRecord = MessageParser.parseMessages(messageArray, peerContact, null, 12, true, ids, this);
                                markMessagesRead(peer, self, ids, "", this);
                                // The test uses a fixed 100 rather than the pageSize of the
                                // request. With any other pageSize the chain continues only if a
                                // page happens to hold exactly 100 messages.
                                if (count == 100) {
                                    // peer here already carries the domain, matching the form the
                                    // session sync sends.
                                    loadAfterMessages(lastRecord, peer, 100, this, true);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
                break;

            // One page of older messages: it is parsed and marked read with no follow-up request.
            case OFFLINE_LIST_BEFORE_PAGE:
                if(!TextUtils.isEmpty(response)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        int count = json.getInt("count");
                        if(count > 0) {
                            ArrayList<String> ids = new ArrayList<String>();
                            JSONArray messageArray = json.getJSONArray("messages");

                            String sender = request.url().queryParameter("sender_extension");
                            String receiver = request.url().queryParameter("receiver_extension");
                            if(TextUtils.isEmpty(sender) || TextUtils.isEmpty(sender)) {
                                break;
                            }
                            Account2 account = AccountManager.getAccount(context);

                            String number = ExtensionUtil.extractNumber(sender, true);
                            String peer = ExtensionUtil.withDomain(sender, account.getDomain());
                            String self = ExtensionUtil.withDomain(receiver, account.getDomain());

                            CallContact peerContact = CallRecordStore.getContact(context, account.getId(), peer, number, account.getDomain());
                            if(peerContact == null){
                                return;
                            } else {
                                // Both older-message branches pass false as the fifth argument,
                                // while every newer-message branch passes true.
                                MessageParser.parseMessages(messageArray, peerContact, null, 12, false, ids, this);
                                markMessagesRead(peer, self, ids, "", this);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            // Reached through loadBeforeMessages with continueToEnd true. It keeps requesting
            // older pages while pages come back full.
            case OFFLINE_LIST_BEFORE_ALL: {
                if(!TextUtils.isEmpty(response)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        int count = json.getInt("count");
                        if(count > 0) {
                            ArrayList<String> ids = new ArrayList<String>();
                            JSONArray messageArray = json.getJSONArray("messages");

                            String sender = request.url().queryParameter("sender_extension");
                            String receiver = request.url().queryParameter("receiver_extension");
                            if(TextUtils.isEmpty(sender) || TextUtils.isEmpty(sender)) {
                                break;
                            }
                            Account2 account = AccountManager.getAccount(context);

                            String number = ExtensionUtil.extractNumber(sender, true);
                            String peer = ExtensionUtil.withDomain(sender, account.getDomain());
                            String self = ExtensionUtil.withDomain(receiver, account.getDomain());

                            CallContact peerContact = CallRecordStore.getContact(context, account.getId(), peer, number, account.getDomain());
                            if(peerContact == null){
                                return;
                            } else {
                                MessageRecord lastRecord = MessageParser.parseMessages(messageArray, peerContact, null, 12, false, ids, this);
                                markMessagesRead(peer, self, ids, "", this);
                                // A full page of 100 asks for the next page before lastRecord, so
                                // the chain walks back until a page comes back short or empty.
                                if (count == 100) {
                                    loadBeforeMessages(lastRecord, peer, 100, this, true);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            break;

            // Here response is the local path of the downloaded file, not JSON. The tag supplies
            // the peer and the record id of the message to update.
            case FILE_DOWNLOAD: {
                String peer  = tag.getPeer();
                Long recordId = tag.getRecordId();
                if(!TextUtils.isEmpty(response)) {
                    MessageRecord record = CallRecordStore.getMessage(context, recordId, peer);
                    JSONObject json = record.getContentJson();
                    try {
                        // A missing type or duration counts as empty or 0, so the path is still
                        // saved.
                        String type = json.optString("type");
                        int duration = 0;
                        // Only video and audio get a duration. Other types, or a missing type,
                        // store 0.
                        if("video".equals(type) || "audio".equals(type)) {
                            duration  = json.optInt("duration");
                            // A positive duration from the content JSON is kept, and only a
                            // duration of 0 or less is read from the downloaded file.
                            if(duration <=0) {
                                // 时长缺失时从下载的文件读取（毫秒转秒）
                                File file = new File(response);
                                duration = MediaUtil.getDuration(file)/1000;
                            }
                        }

                        // The file path is added to the message's content JSON, which is saved as
                        // bytes together with the duration and the SUCCESS status.
                        json.put("filePath",response);

                        String jsonString = json.toString();
                        CallRecordStore.updateMessage(context, record.getId(), peer, duration, MessageRecord.MessageStatus.SUCCESS, jsonString.getBytes());
                    } catch (JSONException e) {

                    }
                }
            }
            break;
        }
    }

    /**
     * Requests up to pageSize messages newer than lastRecord. lastRecord must not be null because
     * it is read before the account check. continueToEnd picks the tag whose handler chains further
     * pages.
     */
    public void loadAfterMessages(MessageRecord lastRecord, String peer, int pageSize, RequestManager.ResponseCallback callback, boolean continueToEnd) {
        RequestManager.ResponseCallback cb = callback == null ?  this : callback;
        // A null url from buildUrl means no request is sent and the callback is never called.
        String url =  ApiEndpoints.buildUrl("/api/comm_message/list");
        if(url != null) {
            HashMap<String, String> headers = new HashMap<String, String>();
            Context context = PortApplication.getContext();
            CallRecordStore.queryMessageById(context, lastRecord.getId());
            // The account is checked after lastRecord has already been read, so a missing account
            // ends the call only after that read.
            Account2 account = AccountManager.getAccount(context);
            if(account == null) {
                return;
            }
            String self = account.getExtension();

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sender_extension", peer);
            params.put("receiver_extension", self);
            // The anchor is the record's server message id. limit_count and pagesize both carry
            // pageSize; for example, pageSize 100 sends "100" in both.
            params.put("specify_msg_id", "" + lastRecord.getMessageId());
            params.put("limit_count", "" + pageSize);
            params.put("pagesize", "" + pageSize);
            params.put("list_mode", "SPECIFY_LIST_AFTER");
            // For example, continueToEnd false sends OFFLINE_LIST_AFTER_PAGE, which is handled
            // once with no follow-up request.
            ApiEndpoints.ApiType apiType = continueToEnd ? ApiEndpoints.ApiType.OFFLINE_LIST_AFTER_ALL : ApiEndpoints.ApiType.OFFLINE_LIST_AFTER_PAGE;
            RequestManager.getInstance().sendRequest(new RequestManager.RequestTag(apiType), url, 0, headers, params, cb);
        }
    }

    /**
     * Works like loadAfterMessages but fetches messages older than lastRecord. It sends the same
     * parameters with list_mode SPECIFY_LIST_BEFOR and tags the request OFFLINE_LIST_BEFORE_ALL
     * when continueToEnd is true, else OFFLINE_LIST_BEFORE_PAGE. lastRecord must not be null,
     * because its id is read before the account check.
     */
    public void loadBeforeMessages(MessageRecord lastRecord, String peer, int pageSize, RequestManager.ResponseCallback callback, boolean continueToEnd) {
        RequestManager.ResponseCallback cb = callback == null ?  this : callback;
        String url =  ApiEndpoints.buildUrl("/api/comm_message/list");
        if(url != null) {

            HashMap<String, String> headers = new HashMap<String, String>();
            Context context = PortApplication.getContext();
            CallRecordStore.queryMessageById(context, lastRecord.getId());
            Account2 account = AccountManager.getAccount(context);
            if(account == null) {
                return;
            }
            String self = account.getExtension();

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sender_extension", peer);
            params.put("receiver_extension", self);
            params.put("specify_msg_id", "" + lastRecord.getMessageId());
            params.put("pagesize", "" + pageSize);
            params.put("limit_count", "" + pageSize);
            params.put("list_mode", "SPECIFY_LIST_BEFOR");
            ApiEndpoints.ApiType apiType = continueToEnd ? ApiEndpoints.ApiType.OFFLINE_LIST_BEFORE_ALL : ApiEndpoints.ApiType.OFFLINE_LIST_BEFORE_PAGE;

            RequestManager.getInstance().sendRequest(new RequestManager.RequestTag(apiType), url, 0, headers, params, cb);
        }
    }


    /**
     * Fetches the newest page for number, which is sent as the sender extension. pagination is
     * sent as the pagination field.
     */
    public void loadLatestMessages(String number, int pagingSize, int pagination, RequestManager.ResponseCallback callback) {
        RequestManager.ResponseCallback cb = callback == null ?  this : callback;
        String url =  ApiEndpoints.buildUrl("/api/comm_message/list");
        if(url != null) {
            HashMap<String, String> headers = new HashMap<String, String>();
            Account2 account = AccountManager.getAccount(PortApplication.getContext());
            if(account == null) {
                return;
            }
            String self = account.getExtension();

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sender_extension", number);
            params.put("receiver_extension", self);
            params.put("pagination", "" + pagination);
            params.put("pagesize", "" + pagingSize);
            params.put("limit_count", "" + pagingSize);
            // Long.MAX_VALUE as the anchor in before-mode puts every stored id below it, so the
            // reply starts from the newest message.
            long latestId = Long.MAX_VALUE;
            params.put("specify_msg_id",  latestId + "");
            params.put("list_mode", "SPECIFY_LIST_BEFOR");
            // The reply is tagged OFFLINE_LIST_LATEST, which parses and marks the page read
            // without chaining further pages.
            RequestManager.getInstance().sendRequest(new RequestManager.RequestTag(ApiEndpoints.ApiType.OFFLINE_LIST_LATEST), url, 0, headers, params, cb);
        }
    }

    /**
     * Sends the ids as a JSON body of the form {"msg_ids": [...]}. Only msg_ids goes into the
     * body; the extensions and operator are not sent. A null or empty list sends nothing, and a
     * null url from buildUrl also skips the request.
     */
    public void markMessagesRead(String sender_extension, String receiver_extension, List<String> msgIds, String operator, RequestManager.ResponseCallback callback) {
        RequestManager.ResponseCallback cb = callback == null ?  this : callback;

        if(msgIds != null && !msgIds.isEmpty()) {
            HashMap<String, String> headers = new HashMap<String, String>();
            JSONObject json = new JSONObject();
            JSONArray jsonarray = new JSONArray();
            try {
                // Ids are added in list order; duplicates are sent as they appear.
                Iterator<String> itr = msgIds.iterator();
                while (itr.hasNext()) {
                    jsonarray.put(itr.next());
                }
                json.put("msg_ids", jsonarray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = ApiEndpoints.buildUrl("/api/comm_message/update");
            if(url != null) {
                RequestManager.getInstance().sendJson(new RequestManager.RequestTag(ApiEndpoints.ApiType.OFFLINE_UPDATE), url, headers, json, cb);
            }
        }
    }

    /**
     * Transfer progress is ignored.
     */
    @Override
    public void onProgress(RequestManager.RequestTag tag, String fileName, long written, long total) {

    }

    /**
     * Maps a failed request to REFRESH_FAILED on the attached view, passing the same ApiType. Five
     * tag types are handled: PBX_MESSAGE_SESSIONS, OFFLINE_LIST_LATEST, OFFLINE_LIST_AFTER_ALL,
     * OFFLINE_LIST_BEFORE_PAGE and OFFLINE_LIST_BEFORE_ALL. Failures for other tags, such as
     * OFFLINE_LIST_AFTER_PAGE, PBX_SESSION_MESSAGE, FILE_DOWNLOAD or OFFLINE_UPDATE, have no
     * effect.
     */
    @Override
    public void handleFailure(RequestManager.RequestTag tag, Request request, String error) {
        switch(tag.getType()) {
            case PBX_MESSAGE_SESSIONS:
                if(messageListView != null) {
                    messageListView.updateState(ApiEndpoints.ApiType.PBX_MESSAGE_SESSIONS, MessageListView.ViewState.REFRESH_FAILED);
                }
                break;
            case OFFLINE_LIST_LATEST:
                if(messageListView != null) {
                    messageListView.updateState(ApiEndpoints.ApiType.OFFLINE_LIST_LATEST, MessageListView.ViewState.REFRESH_FAILED);
                }
                break;
            case OFFLINE_LIST_AFTER_ALL:
                if(messageListView != null) {
                    messageListView.updateState(ApiEndpoints.ApiType.OFFLINE_LIST_AFTER_ALL, MessageListView.ViewState.REFRESH_FAILED);
                }
                break;
            case OFFLINE_LIST_BEFORE_PAGE:
                if(messageListView != null) {
                    messageListView.updateState(ApiEndpoints.ApiType.OFFLINE_LIST_BEFORE_PAGE, MessageListView.ViewState.REFRESH_FAILED);
                }
                break;
            case OFFLINE_LIST_BEFORE_ALL:
                if(messageListView != null) {
                    messageListView.updateState(ApiEndpoints.ApiType.OFFLINE_LIST_BEFORE_ALL, MessageListView.ViewState.REFRESH_FAILED);
                }
                break;
        }
    }
}
