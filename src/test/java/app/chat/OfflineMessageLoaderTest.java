/*
 * Drives OfflineMessageLoader against a MockWebServer whose dispatcher chooses each answer by
 * request path. Message-list requests are looked up in pages by sender and anchor message id. Each
 * test seeds stored messages and pages, calls the loader, and counts its requests with take, which
 * also asserts that no extra request arrives. It then checks the read marks sent in update bodies
 * and the last message stored for each peer. The account saved in setUp uses the server's host and
 * port as its domain, so all loader traffic reaches this server.
 */
package app.chat;

import static org.junit.Assert.*;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import org.robolectric.RuntimeEnvironment;

import com.ellazo.database.CallRecordStore;
import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;
import com.ellazo.manager.MessageRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OfflineMessageLoaderTest {
    final MockWebServer server = new MockWebServer();
    /**
     * Keys have the form "number@domain|anchor" and are built by key(). A request with no entry is
     * answered with an empty page.
     */
    final Map<String, String> pages = new HashMap<>();
    /**
     * The default is an empty contact list, which tests replace before fetching sessions.
     */
    String contactList = "{\"count\":0}";
    Context ctx;
    String dom, self;
    OfflineMessageLoader loader = OfflineMessageLoader.getInstance();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String path = r.getRequestUrl().encodedPath();
                // The order of checks matters: contact_list and update are matched by suffix,
                // /files/ by prefix, and everything else falls through to the pages lookup. There,
                // a request without those query parameters looks up the key "null|null".
                String body = path.endsWith("contact_list") ? contactList : path.endsWith("update") ? "{\"code\":0}"
                        : path.startsWith("/files/") ? "wav-bytes"
                        : pages.get(r.getRequestUrl().queryParameter("sender_extension") + "|" + r.getRequestUrl().queryParameter("specify_msg_id"));
                // A missing page becomes an empty page with count 0 rather than an empty body.
                return new MockResponse().setBody(body == null ? "{\"count\":0}" : body);
            }
        });
        server.start();
        ctx = RuntimeEnvironment.getApplication();
        // dom serves both as the server address in the account and as the domain part of every
        // peer address the test checks.
        dom = "127.0.0.1:" + server.getPort();
        self = "100@" + dom;
        AccountManager.saveAccount(ctx, new Account2("100", "pw", dom), false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static JSONObject msg(String sender, long id) throws Exception {
        return new JSONObject().put("msg_id", id).put("sender_extension", sender)
                .put("content", new JSONObject().put("type", "text").put("text", "m" + id));
    }

    static String page(JSONArray messages) throws Exception {
        return new JSONObject().put("count", messages.length()).put("messages", messages).toString();
    }

    static String page(String sender, long from, long to) throws Exception {
        JSONArray a = new JSONArray();
        for (long id = from; id <= to; id++)
            a.put(msg(sender, id));
        return page(a);
    }

    /**
     * Saves a message as a successful record from number to self with the given id. The loader
     * uses it as the stored anchor; for example, store("102", 500) makes the loader ask for
     * messages after 500.
     */
    MessageRecord store(String number, long msgId) {
        return CallRecordStore.saveMessage(ctx, CallRecordStore.findRemote(ctx, AccountManager.getAccount(ctx).getId(), number, dom),
                self, msgId, number, MessageRecord.MessageStatus.SUCCESS, 0, "{}".getBytes());
    }

    String key(String number, long anchor) {
        return number + "@" + dom + "|" + anchor;
    }

    /** n requests and no more */
    List<RecordedRequest> take(int n) throws Exception {
        List<RecordedRequest> list = new ArrayList<>();
        for (int i = 0; i < n; i++)
            list.add(server.takeRequest(5, TimeUnit.SECONDS));
        // After n requests, waits 700 ms and asserts that nothing more came, so take(0) only
        // checks for silence. A request that never arrives adds null to the list rather than
        // failing here.
        assertNull(server.takeRequest(700, TimeUnit.MILLISECONDS));
        return list;
    }

    /**
     * Keeps only the bodies of update requests, which carry the ids being marked read.
     */
    static List<String> bodies(List<RecordedRequest> list) {
        List<String> out = new ArrayList<>();
        for (RecordedRequest r : list)
            if (r.getPath().startsWith("/api/comm_message/update"))
                out.add(r.getBody().readUtf8());
        return out;
    }

    @Test
    public void syncStoresPeersChainsFullPageAndMarksRead() throws Exception {
        // Because 102 has a stored message 500, it is fetched after that id. Peer 101 has nothing
        // stored, so it is asked with the anchor Long.MAX_VALUE.
        store("102", 500);
        contactList = "{\"count\":2,\"extensions\":[{\"extension_number\":\"101\"},{\"extension_number\":\"102\"}]}";
        // Message 3 has an empty sender. The expected update for this page lists only 1 and 2, and
        // 101's last stored message is 2.
        pages.put(key("101", Long.MAX_VALUE), page(new JSONArray().put(msg("101", 1)).put(msg("101", 2)).put(msg("", 3))));
        // Ids 501 to 600 make a full page of 100, so the loader chains on with anchor 600. The
        // single message 601 makes a short page, which ends the chain.
        pages.put(key("102", 500), page("102", 501, 600));
        pages.put(key("102", 600), page("102", 601, 601));

        loader.fetchSessions("100", 0, 100, null);

        // contact_list, 101 latest + update, 102 after 500 + update, after 600 + update (a page of 1 ends it)
        List<String> updates = bodies(take(7));
        assertTrue(updates.contains("{\"msg_ids\":[\"1\",\"2\"]}"));
        assertTrue(updates.contains("{\"msg_ids\":[\"601\"]}"));
        // Picks the update that contains 501, which belongs to the full page, and checks that it
        // marks all 100 ids.
        String full = "{}";
        for (String u : updates)
            full = u.contains("\"501\"") ? u : full;
        assertEquals(100, new JSONObject(full).getJSONArray("msg_ids").length());
        assertEquals(2, CallRecordStore.findLastMessage(ctx, "101@" + dom, self).getMessageId());
        assertEquals(601, CallRecordStore.findLastMessage(ctx, "102@" + dom, self).getMessageId());
    }

    @Test
    public void fileDownloadStoresPathAndDuration() throws Exception {
        pages.put(key("101", Long.MAX_VALUE), page(new JSONArray().put(new JSONObject().put("msg_id", 7)
                .put("sender_extension", "101").put("content", new JSONObject().put("type", "audio").put("url", "/files/a.wav").put("duration", 0)))));
        // The downloaded file lands in the cache directory as "msgId_name", here 7_a.wav. The
        // shadow retriever reports 12500 ms for that exact path.
        String path = new File(LogFileUtils.getCachePath(ctx), "7_a.wav").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12500");

        loader.loadLatestMessages("101@" + dom, 100, 0, null);

        // The three requests are the list page, the download of /files/a.wav, and the update that
        // marks 7 read.
        take(3); // list, download, update
        MessageRecord record = CallRecordStore.findLastMessage(ctx, "101@" + dom, self);
        assertEquals(MessageRecord.MessageStatus.SUCCESS, record.getStatus());
        // 12500 ms is stored as 12, so the duration is kept in whole seconds with the half second
        // dropped.
        assertEquals(12, record.getDuration());
        assertEquals(path, record.getContentJson().getString("filePath"));
    }

    @Test
    public void pageWithoutContactIsDroppedAndBackwardChainsFromOldest() throws Exception {
        // The only contact has an empty number, and its page holds messages from 101 rather than
        // from that contact.
        contactList = "{\"count\":1,\"extensions\":[{\"extension_number\":\"\"}]}";
        pages.put(key("", Long.MAX_VALUE), page("101", 1, 2));
        loader.fetchSessions("100", 0, 100, null);
        // No update request follows, so the page was dropped without anything being marked read,
        // and nothing is stored under "@" + dom.
        take(2); // contact_list and the page: no update
        assertNull(CallRecordStore.findLastMessage(ctx, "@" + dom, self));

        // Going backward, the full page 400 to 499 chains from its oldest id, 400, not 499. The
        // single message 399 then ends the chain.
        pages.put(key("102", 500), page("102", 400, 499));
        pages.put(key("102", 400), page("102", 399, 399));
        loader.loadBeforeMessages(store("102", 500), "102@" + dom, 100, null, true);
        // The four requests are two pages and their two updates.
        List<RecordedRequest> list = take(4);
        boolean chained = false;
        for (RecordedRequest r : list)
            chained |= "400".equals(r.getRequestUrl().queryParameter("specify_msg_id"))
                    && "SPECIFY_LIST_BEFOR".equals(r.getRequestUrl().queryParameter("list_mode"));
        assertTrue(chained);
        assertTrue(bodies(list).contains("{\"msg_ids\":[\"399\"]}"));
    }

    @Test
    public void contactListWithoutAccountRequestsNothing() throws Exception {
        // With the stored account cleared, a successful sessions response listing 101 must cause
        // no request within take's 700 ms window.
        common.PreferenceStore.getInstance().putString(ctx, "account", null);
        loader.handleResponse(new RequestManager.RequestTag(ApiEndpoints.ApiType.PBX_MESSAGE_SESSIONS), null, 200, null,
                "{\"count\":1,\"extensions\":[{\"extension_number\":\"101\"}]}");
        take(0);
    }
}
