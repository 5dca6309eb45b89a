// Stand-in for the commercial SIP/media stack: keeps registration, call, message and presence state in
// memory, hands events to its listeners on the main looper, and lets the far side be played (remote*).
package com.portsip;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PortSipSdk {

    public interface EventListener {
        default void onRegistered(int code, String reason) {}
        default void onRegisterFailed(int code, String reason) {}
        default void onIncomingCall(long sessionId, String from, String displayName, boolean video) {}
        default void onRinging(long sessionId) {}
        default void onAnswered(long sessionId) {}
        default void onCallFailed(long sessionId, int code, String reason) {}
        default void onCallEnded(long sessionId) {}
        default void onReferAccepted(long sessionId, String target) {}
        default void onSubscriptionRequest(long subscribeId, String from, String subject) {}
        default void onMessageSent(long messageId) {}
    }

    interface Event {
        void fire(EventListener l);
    }

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Long, String> callStates = new HashMap<>();
    private final Map<Long, String> subscriptions = new HashMap<>();
    private final List<String[]> sentMessages = new ArrayList<>();
    private boolean registered;
    private long nextId = 1;
    private String lastReferTarget;
    private String lastPresenceNote;
    private List<String> codecs = new ArrayList<>();

    public void addListener(EventListener l) {
        listeners.add(l);
    }

    private void post(final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (EventListener l : listeners)
                    event.fire(l);
            }
        });
    }

    public synchronized int register(String user, String authName, String password, String displayName,
                                     String domain, String server, int transport) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            registered = false;
            post(l -> l.onRegisterFailed(401, "Unauthorized"));
            return 0;
        }
        registered = true;
        post(l -> l.onRegistered(200, "OK"));
        return 0;
    }

    /** The codecs offered in calls, in order. */
    public synchronized int setCodecs(List<String> names) {
        codecs = new ArrayList<>(names);
        return 0;
    }

    public synchronized List<String> getCodecs() {
        return new ArrayList<>(codecs);
    }

    public synchronized int unregister() {
        registered = false;
        return 0;
    }

    public synchronized long call(String callee, boolean video) {
        if (!registered || TextUtils.isEmpty(callee))
            return -1;
        long id = nextId++;
        callStates.put(id, "calling");
        return id;
    }

    private int setState(long sessionId, String from, String to) {
        if (!callStates.containsKey(sessionId) || (from != null && !from.equals(callStates.get(sessionId))))
            return -1;
        callStates.put(sessionId, to);
        return 0;
    }

    public synchronized int answer(long sessionId, boolean video) {
        return setState(sessionId, "incoming", "incall");
    }

    public synchronized int reject(long sessionId, int code) {
        return setState(sessionId, "incoming", "ended");
    }

    public synchronized int hangUp(long sessionId) {
        return setState(sessionId, null, "ended");
    }

    public synchronized int refer(final long sessionId, final String target) {
        if (!callStates.containsKey(sessionId))
            return -1;
        lastReferTarget = target;
        post(l -> l.onReferAccepted(sessionId, target));
        return 0;
    }

    public synchronized long sendMessage(String to, String text) {
        if (!registered)
            return -1;
        final long id = nextId++;
        sentMessages.add(new String[]{to, text});
        post(l -> l.onMessageSent(id));
        return id;
    }

    public synchronized int publishPresence(long expires, String note) {
        lastPresenceNote = note;
        return 0;
    }

    public synchronized int acceptSubscription(long subscribeId) {
        subscriptions.put(subscribeId, "accepted");
        return 0;
    }

    public synchronized int rejectSubscription(long subscribeId) {
        subscriptions.put(subscribeId, "rejected");
        return 0;
    }

    /** "calling", "incoming", "ringing", "incall", "ended" or null. */
    public synchronized String getCallState(long sessionId) {
        return callStates.get(sessionId);
    }

    public synchronized String getSubscriptionState(long subscribeId) {
        return subscriptions.get(subscribeId);
    }

    public synchronized String lastReferTarget() {
        return lastReferTarget;
    }

    public synchronized String lastPresenceNote() {
        return lastPresenceNote;
    }

    /** Each entry is {to, text}. */
    public synchronized List<String[]> sentMessages() {
        return new ArrayList<>(sentMessages);
    }

    // The far side.

    public synchronized long remoteIncomingCall(final String from, final String displayName, final boolean video) {
        final long id = nextId++;
        callStates.put(id, "incoming");
        post(l -> l.onIncomingCall(id, from, displayName, video));
        return id;
    }

    public synchronized void remoteRinging(final long sessionId) {
        if (setState(sessionId, "calling", "ringing") == 0)
            post(l -> l.onRinging(sessionId));
    }

    public synchronized void remoteAnswer(final long sessionId) {
        if (setState(sessionId, "calling", "incall") == 0 || setState(sessionId, "ringing", "incall") == 0)
            post(l -> l.onAnswered(sessionId));
    }

    public synchronized void remoteHangUp(final long sessionId) {
        String state = callStates.get(sessionId);
        if (state != null && !"ended".equals(state)) {
            callStates.put(sessionId, "ended");
            post(l -> l.onCallEnded(sessionId));
        }
    }

    public synchronized void remoteReject(final long sessionId, final int code) {
        if (setState(sessionId, "calling", "ended") == 0 || setState(sessionId, "ringing", "ended") == 0)
            post(l -> l.onCallFailed(sessionId, code, "Rejected"));
    }

    public synchronized long remoteSubscriptionRequest(final String from, final String subject) {
        final long id = nextId++;
        subscriptions.put(id, "pending");
        post(l -> l.onSubscriptionRequest(id, from, subject));
        return id;
    }
}
