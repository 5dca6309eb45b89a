/*
 * Checks two upload paths against a MockWebServer. One is ProfileManager.uploadAvatar posting the
 * account's stored avatar; the other is a UriRequestBody streaming a content URI through
 * RequestManager.upload with progress callbacks. setUp queues one code 0 response before starting
 * the server, resets the file providers, and saves an account whose domain is the server's
 * address, so requests built from the account reach the server.
 */
package app.chat;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {
    final MockWebServer server = new MockWebServer();
    Context ctx;
    Account2 account;

    @Before
    public void setUp() throws Exception {
        // The single queued response covers the one request each test waits for.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        server.start();
        ctx = RuntimeEnvironment.getApplication();
        testutil.FileProviders.reset(ctx);
        account = new Account2("100", "pw", "127.0.0.1:" + server.getPort());
        AccountManager.saveAccount(ctx, account, false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void uploadAvatarSendsStoredAvatarAsJpeg() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stores an 8 by 8 bitmap as the avatar for this account id, which uploadAvatar then reads
        // back.
        AccountManager.setAvatar(activity, account.getId(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        ProfileManager.getInstance().uploadAvatar(activity);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /api/user/avatar", request.getMethod() + " " + request.getPath());
        assertEquals("image/jpeg", request.getHeader("Content-Type"));
        byte[] body = request.getBody().readByteArray();
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the body is encoded JPEG and not raw
        // pixels.
        assertEquals((byte) 0xFF, body[0]);
        assertEquals((byte) 0xD8, body[1]);
    }

    @Test
    public void uriBodyStreamsContentUriInChunksWithProgress() throws Exception {
        File file = new File(LogFileUtils.getCachePath(ctx), "up.bin");
        byte[] data = new byte[5000];
        // Seed 1 makes the data repeatable. 5000 is not a multiple of 2048, so the last chunk is
        // partial.
        new java.util.Random(1).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // The content URI comes from the file provider reset in setUp, so the body must read
        // through the ContentResolver rather than from the file path.
        Uri uri = LogFileUtils.getUriForFile(ctx, file);
        final List<long[]> progress = new CopyOnWriteArrayList<>();
        // Only onProgress records anything, storing the bytes written so far and the total.
        RequestManager.ResponseCallback cb = new RequestManager.ResponseCallback() {
            public void onResponse(RequestManager.RequestTag t, Request r, int code, Headers h, String s) {}
            public void onFailure(RequestManager.RequestTag t, Request r, String e) {}
            public void onProgress(RequestManager.RequestTag t, String name, long written, long total) {
                progress.add(new long[]{written, total});
            }
        };
        RequestManager.RequestTag tag = new RequestManager.RequestTag(ApiEndpoints.ApiType.AVATAR_UPLOAD);
        UriRequestBody body = new UriRequestBody(MediaType.parse("application/octet-stream"), ctx.getContentResolver(), uri, tag, cb);

        RequestManager.getInstance().upload(tag, server.url("/up").toString(), null, body, cb);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertArrayEquals(data, request.getBody().readByteArray());
        // The explicit Content-Length of 5000 shows the body reports its length up front.
        assertEquals("5000", request.getHeader("Content-Length"));
        assertEquals(3, progress.size()); // 2048 + 2048 + 904
        // Progress is cumulative: 2048 after the first chunk, 4096 after the second, and 5000
        // after the last.
        assertArrayEquals(new long[]{2048, 5000}, progress.get(0));
        assertArrayEquals(new long[]{5000, 5000}, progress.get(2));
    }
}
