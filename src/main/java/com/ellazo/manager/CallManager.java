/*
 * Keeps at most two call sessions in a list shared by SDK callbacks and UI calls, and fires the
 * Changes observable with the affected session after each change. Outgoing calls start in makeCall
 * and incoming ones in onIncomingCall. Ringing, answer, failure and end events from the SDK move a
 * session through its states, and end tears it down. Tones and the incoming-call notification are
 * started and stopped alongside these state changes.
 */
package com.ellazo.manager;

import android.content.Context;

import com.ellazo.PortApplication;
import com.portsip.PortSipSdk;

import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.CallToneManager;

import common.AppSession;
import common.CallActionHandler;
import common.PreferenceStore;

import error.CallLimitException;

/**
 * Keeps the live call sessions, follows the SIP stack's call events and tells its observers of
 * every change. When the last session ends the application's onCallsEnded runs.
 */
public class CallManager implements PortSipSdk.EventListener {

    /**
     * The limit applies in both directions: once two sessions exist, makeCall throws
     * CallLimitException and onIncomingCall rejects with SIP 486 Busy Here.
     */
    static final int MAX_SESSIONS = 2;

    private static CallManager instance;

    /**
     * The copy-on-write list lets hangUpAll and end remove sessions while other loops iterate,
     * because each iterator walks a snapshot.
     */
    final List<CallSession> sessions = new CopyOnWriteArrayList<>();
    final Changes observable = new Changes();
    CallSession pendingSession;
    /**
     * Set together with the pending session; addCall clears it, and so does the end of the pending
     * session.
     */
    boolean addingCall;

    static class Changes extends Observable {
        void fire(Object data) {
            setChanged();
            notifyObservers(data);
        }
    }

    /**
     * The instance is created lazily and registered once as an SDK listener; the method is
     * synchronized so two first callers cannot register two listeners.
     */
    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
            AppSession.getSdk().addListener(instance);
        }
        return instance;
    }

    /**
     * Dials number, or the contact's number when number is null. A failed invite returns a
     * session with a negative session id that is not kept.
     */
    public CallSession makeCall(Context context, DeviceManager device, long accountId, CallContact contact,
                                String number, int sessionType) throws CallLimitException {
        if (sessions.size() >= MAX_SESSIONS)
            throw new CallLimitException(MAX_SESSIONS);
        // An explicit number takes precedence over the contact, so contact may be null only when a
        // number is given.
        String callee = number != null ? number : contact.getNumber();
        boolean video = sessionType == CallSession.SESSION_TYPE_VIDEO;
        long id = device.getSdk().call(callee, video);
        CallSession session = new CallSession(id, callee, contact, video, CallSession.CallState.OUTGOING);
        // Any id of 0 or below counts as a failed invite. That session is returned to the caller
        // but is neither kept nor announced.
        if (id > 0) {
            sessions.add(session);
            changed(session);
        }
        return session;
    }

    public CallSession getSession(long sessionId) {
        for (CallSession s : sessions)
            if (s.sessionId == sessionId)
                return s;
        return null;
    }

    public CallSession findSession(long id) {
        // Matches the app's own call id, not the SDK session id that getSession uses.
        for (CallSession s : sessions)
            if (s.callId == id)
                return s;
        return null;
    }

    /**
     * The newest session that is not waiting to be answered.
     */
    public CallSession getCurrentSession() {
        CallSession current = null;
        // Later sessions overwrite earlier ones, so the result is the last non-incoming session in
        // insertion order; it is null when every session is incoming.
        for (CallSession s : sessions)
            if (s.state != CallSession.CallState.INCOMING)
                current = s;
        return current;
    }

    public CallSession getIncomingSession() {
        for (CallSession s : sessions)
            if (s.state == CallSession.CallState.INCOMING)
                return s;
        return null;
    }

    public int getSessionCount() {
        return sessions.size();
    }

    public Observable getObservable() {
        return observable;
    }

    public void hangUpAll(Context context) {
        PortSipSdk sdk = AppSession.getSdk();
        for (CallSession s : sessions) {
            // Unanswered incoming calls are rejected with 486 and the others are hung up. Each one
            // is then ended locally without waiting for an SDK event.
            if (s.state == CallSession.CallState.INCOMING)
                sdk.reject(s.sessionId, 486);
            else
                sdk.hangUp(s.sessionId);
            end(s);
        }
    }

    /**
     * Ends adding a call and tells the observers about the added session.
     */
    public void addCall(CallSession session) {
        addingCall = false;
        changed(session);
    }

    public boolean isAddingCall() {
        return addingCall;
    }

    /**
     * Keeps session as the pending one and whether a call is being added; the pending session is
     * cleared when it ends.
     */
    public void setPendingSession(CallSession session, boolean adding) {
        pendingSession = session;
        addingCall = adding;
    }

    public boolean isCallScreenShowing() {
        return PreferenceStore.getInstance().getBoolean(PortApplication.getContext(), "3fjsmvia", false);
    }

    void changed(CallSession session) {
        observable.fire(session);
    }

    void end(CallSession session) {
        Context context = PortApplication.getContext();
        // The state is set before observers fire so they see TERMINATED. The removal comes before
        // the checks below so that this session no longer counts in them.
        session.state = CallSession.CallState.TERMINATED;
        session.audioSession.setActive(false);
        sessions.remove(session);
        CallToneManager.getInstance().stopRingBackTone();
        // The ring tone and notification stop only when no other incoming call is still waiting.
        if (getIncomingSession() == null) {
            CallToneManager.getInstance().stopRingTone();
            CallActionHandler.getInstance(context).dismissIncomingNotification(context);
        }
        if (pendingSession == session)
            setPendingSession(null, false);
        changed(session);
        if (sessions.isEmpty())
            ((PortApplication) context).onCallsEnded();
    }

    @Override
    public void onIncomingCall(long sessionId, String from, String displayName, boolean video) {
        if (sessions.size() >= MAX_SESSIONS) {
            AppSession.getSdk().reject(sessionId, 486);
            return;
        }
        Context context = PortApplication.getContext();
        CallSession session = new CallSession(sessionId, from, null, video, CallSession.CallState.INCOMING);
        sessions.add(session);
        // The session is already in the list here, so getIncomingSession returns it when the
        // observers run.
        CallToneManager.getInstance().handleCallAction();
        CallActionHandler.getInstance(context).showIncomingNotification(context, session, displayName);
        changed(session);
    }

    @Override
    public void onRinging(long sessionId) {
        CallSession session = getSession(sessionId);
        // Only an outgoing session moves to RINGING, so repeated ringing events start the
        // ring-back tone once.
        if (session != null && session.state == CallSession.CallState.OUTGOING) {
            session.state = CallSession.CallState.RINGING;
            CallToneManager.getInstance().playRingBackTone();
            changed(session);
        }
    }

    @Override
    public void onAnswered(long sessionId) {
        CallSession session = getSession(sessionId);
        if (session != null) {
            // Any known session becomes INCALL, whatever its previous state.
            session.state = CallSession.CallState.INCALL;
            CallToneManager.getInstance().stopRingBackTone();
            changed(session);
        }
    }

    @Override
    public void onCallFailed(long sessionId, int code, String reason) {
        // A failure is handled like a normal end, and the code and reason are dropped.
        onCallEnded(sessionId);
    }

    @Override
    public void onCallEnded(long sessionId) {
        CallSession session = getSession(sessionId);
        if (session != null)
            end(session);
    }
}
