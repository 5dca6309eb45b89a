/*
 * Checks that a DeferredSendTask, run from a java.util.Timer, sends chat text to the remote of the
 * call session whose id it is given, and that CallManager's observable fires only when that send
 * succeeds. The test registers with the SDK and places one audio call so that a real session
 * exists, then counts observer notifications with a latch. The finally block cancels the timer,
 * removes the observer and hangs up, so the singleton managers keep no state from this test.
 */
package app.chat;

import static org.junit.Assert.*;

import android.content.Context;

import com.ellazo.manager.CallManager;
import com.ellazo.manager.CallSession;
import com.ellazo.manager.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Observer;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import common.AppSession;

@RunWith(RobolectricTestRunner.class)
public class DeferredSendTaskTest {

    @Test
    public void timerSendsToSessionRemoteAndRefreshesItOnlyOnSuccess() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        DeviceManager device = DeviceManager.getInstance();
        CallManager calls = CallManager.getInstance();
        AppSession.getSdk().register("100", "100", "pw", "100", "pbx", "pbx", 0);
        CallSession session = calls.makeCall(ctx, device, 1, null, "101", CallSession.SESSION_TYPE_AUDIO);
        final CountDownLatch refreshed = new CountDownLatch(1);
        // The observer ignores its arguments, so any notification counts as the refresh. It is
        // added after makeCall, so notifications caused by placing the call are not counted.
        Observer observer = (o, data) -> refreshed.countDown();
        calls.getObservable().addObserver(observer);
        Timer timer = new Timer();
        try {
            // no session for this chat: sendMessage is not 0, so nothing is refreshed
            timer.schedule(new DeferredSendTask(session.getCallId() + 1000, 1, "lost", device, calls, ctx), 10);
            // The task runs 10 ms after scheduling, so a 500 ms wait gives it time to run. The id
            // is offset by 1000 so that no session matches it.
            assertFalse(refreshed.await(500, TimeUnit.MILLISECONDS));

            timer.schedule(new DeferredSendTask(session.getCallId(), 1, "hello", device, calls, ctx), 10);
            assertTrue(refreshed.await(5, TimeUnit.SECONDS));
            // Only the newest entry of sentMessages is checked. Each entry pairs the remote with
            // the text, so this shows the text went to the session's own remote.
            String[] sent = AppSession.getSdk().sentMessages().get(AppSession.getSdk().sentMessages().size() - 1);
            assertArrayEquals(new String[]{session.getRemote(), "hello"}, sent);
        } finally {
            timer.cancel();
            calls.getObservable().deleteObserver(observer);
            calls.hangUpAll(ctx);
        }
    }
}
