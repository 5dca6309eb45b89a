/*
 * Robolectric tests of the balance lookup against a local mock HTTP server. setUp saves an account
 * pointing at the server, marks the session logged in, sets user id 42 and clears the cached
 * balance. Most tests open the main activity's settings tab and poll until the balance field shows
 * the formatted reply; the others call BillingBalanceHandler directly with a listener. tearDown
 * stops the server and restores provider mode 12, so the mode 16 set by one test does not carry
 * into later tests.
 */
package app.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;
import com.ellazo.ui.PortActivityMain;

import common.AppSession;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ng.stn.app.subscriber.R;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BalanceHandlerTest {
    final MockWebServer server = new MockWebServer();
    Context ctx;

    @Before
    public void setUp() throws Exception {
        server.start();
        ctx = RuntimeEnvironment.getApplication();
        AccountManager.saveAccount(ctx, new Account2("100", "pw", server.getHostName() + ":" + server.getPort()), false);
        AppSession.getInstance().setLoggedIn(ctx, true);
        UserStore.getInstance(ctx).setUserId("42");
        // Cleared so a balance left by an earlier test cannot satisfy the next test's wait.
        BalanceRequestHandler.balance = "";
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        ProviderFactory.setProviderMode(12);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper each
        // round so posted UI updates run. The final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    TextView openSettingsTab() {
        return Robolectric.buildActivity(PortActivityMain.class).setup().get().findViewById(R.id.tx_set_balance);
    }

    @Test
    public void billingBalanceShownInSettingsTab() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"billing\":\"12.5\",\"currency\":\"NGN\"}"));
        TextView balance = openSettingsTab();
        // The reply "12.5" is shown as "12.50", formatted to two decimals.
        waitFor(() -> "12.50".contentEquals(balance.getText()));
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/api/billing/show", request.getPath());
        // The user id set in setUp is sent as the "id" header.
        assertEquals("42", request.getHeader("id"));
        assertEquals("NGN", BalanceRequestHandler.currency);
    }

    @Test
    public void userBalanceShownInSettingsTabInMode16() throws Exception {
        // Mode 16 switches the request to the user balance endpoint and the reply field "balance".
        ProviderFactory.setProviderMode(16);
        server.enqueue(new MockResponse().setBody("{\"balance\":\"7.5\"}"));
        TextView balance = openSettingsTab();
        waitFor(() -> "7.50".contentEquals(balance.getText()));
        assertEquals("/api/user/balance", server.takeRequest(1, TimeUnit.SECONDS).getPath());
    }

    @Test
    public void badReplyShowsStar() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"billing\":\"n/a\"}"));
        TextView balance = openSettingsTab();
        // A non-numeric billing value shows "*" instead of a number.
        waitFor(() -> "*".contentEquals(balance.getText()));
    }

    /**
     * Records only the failure message; responses and progress are ignored.
     */
    static class Listener implements RequestManager.ResponseCallback {
        final AtomicReference<String> failure = new AtomicReference<>();

        public void onResponse(RequestManager.RequestTag tag, Request request, int code, Headers headers, String response) {
        }

        public void onFailure(RequestManager.RequestTag tag, Request request, String error) {
            failure.set(error);
        }

        public void onProgress(RequestManager.RequestTag tag, String fileName, long written, long total) {
        }
    }

    @Test
    public void listenerHearsServerError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        Listener listener = new Listener();
        new BillingBalanceHandler().requestBalance(listener, ctx, null);
        waitFor(() -> listener.failure.get() != null);
        // A 500 reply reaches onFailure with the response body as the error text.
        assertEquals("down", listener.failure.get());
    }

    @Test
    public void noAccountGivesNoUrlAndFailure() {
        AccountManager.saveAccount(ctx, new Account2("100", "pw", ""), false);
        // An account with an empty server address gives no URL, so requestBalance fails at once
        // with "error url" and never contacts the server.
        assertNull(ApiEndpoints.buildUrl("/api/billing/show"));
        Listener listener = new Listener();
        new BillingBalanceHandler().requestBalance(listener, ctx, null);
        assertEquals("error url", listener.failure.get());
        assertEquals(0, server.getRequestCount());
    }
}
