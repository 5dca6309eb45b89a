/*
 * Exercises CallManager with the SDK from AppSession, whose remote methods play the far side's
 * events. Idling the main looper lets posted state changes reach observers. The @After step hangs
 * up every call so the session count starts from zero in each test.
 */
package com.ellazo.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.portsip.PortSipSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import common.AppSession;
import error.CallLimitException;

@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {
    final Application app = RuntimeEnvironment.getApplication();
    final PortSipSdk sdk = AppSession.getSdk();
    final CallManager calls = CallManager.getInstance();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void hangUp() {
        calls.hangUpAll(app);
    }

    CallSession dial(String number) throws CallLimitException {
        // Registration comes before each dial so makeCall has an account to call from.
        sdk.register("100", "100", "secret", null, "pbx", "127.0.0.1", 0);
        return calls.makeCall(app, DeviceManager.getInstance(), 1, null, number, CallSession.AUDIO_CALL);
    }

    @Test
    public void farSideRejectEndsTheCallAndTellsObservers() throws Exception {
        CallSession call = dial("200");
        List<Object> heard = new ArrayList<>();
        // Records the session state at each notification. The observer is removed after idling so
        // later tests add nothing to this list.
        Observer observer = (o, arg) -> heard.add(((CallSession) arg).getState());
        calls.getObservable().addObserver(observer);
        sdk.remoteRinging(call.getSessionId());
        sdk.remoteReject(call.getSessionId(), 486);
        idle();
        calls.getObservable().deleteObserver(observer);
        // A 486 reject after ringing moves the session to TERMINATED and removes it from the
        // manager.
        assertEquals(List.of(CallSession.CallState.RINGING, CallSession.CallState.TERMINATED), heard);
        assertNull(calls.getSession(call.getSessionId()));
        assertEquals(0, calls.getSessionCount());
    }

    @Test
    public void callsBeyondTheLimitAreRefused() throws Exception {
        dial("200");
        // An incoming call counts toward the limit: with one outgoing and one incoming call, a
        // third outgoing call throws CallLimitException.
        sdk.remoteIncomingCall("300", null, false);
        idle();
        assertNotNull(calls.getIncomingSession());
        try {
            dial("201");
            fail();
        } catch (CallLimitException expected) {
        }
        long third = sdk.remoteIncomingCall("301", null, false);
        idle();
        // A third incoming call is ended by the app without becoming a session, so the count stays
        // 2.
        assertEquals("ended", sdk.getCallState(third));
        assertEquals(2, calls.getSessionCount());
    }
}
