package com.ellazo.manager;

import android.content.Context;
import android.view.View;

import app.chat.CallToneManager;

import common.AppSession;
import common.CallActionHandler;

/**
 * One call. The session id is the SIP stack's (negative when the invite failed), the call id is
 * the app's own.
 */
public class CallSession {

    public enum CallState {INCOMING, OUTGOING, RINGING, INCALL, TERMINATING, TERMINATED}

    public static final int SESSION_TYPE_AUDIO = 0;
    public static final int SESSION_TYPE_VIDEO = 1;
    public static final int AUDIO_CALL = SESSION_TYPE_AUDIO;

    static int nextCallId = 1;

    final long sessionId;
    final long callId;
    final String remote;
    final CallContact contact;
    CallState state;
    boolean video;
    boolean audioStarted;
    final AudioSession audioSession = new AudioSession();

    /**
     * The audio route of a call: active while its audio plays.
     */
    public static class AudioSession {
        boolean active;

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    CallSession(long sessionId, String remote, CallContact contact, boolean video, CallState state) {
        this.sessionId = sessionId;
        this.callId = nextCallId++;
        this.remote = remote;
        this.contact = contact;
        this.video = video;
        this.state = state;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getCallId() {
        return callId;
    }

    public CallState getState() {
        return state;
    }

    public CallContact getContact() {
        return contact;
    }

    public String getRemote() {
        return remote;
    }

    public AudioSession getAudioSession() {
        return audioSession;
    }

    public boolean isConnected() {
        return state == CallState.INCALL;
    }

    public boolean isAudioStarted() {
        return audioStarted;
    }

    public boolean isVideo() {
        return video;
    }

    /**
     * Records before answer whether the call is a video call; context and remoteView are not used.
     */
    public void prepare(Context context, View remoteView, boolean video) {
        this.video = video;
    }

    /**
     * Answers a ringing incoming call, or starts the audio of a connected one.
     */
    public void answer(Context context, View remoteView, boolean video) {
        if (state == CallState.INCOMING) {
            if (AppSession.getSdk().answer(sessionId, video) != 0)
                return;
            CallToneManager.getInstance().stopRingTone();
            CallActionHandler.getInstance(context).dismissIncomingNotification(context);
            state = CallState.INCALL;
        } else if (state != CallState.INCALL) {
            return;
        }
        this.video = video;
        audioSession.setActive(true);
        audioStarted = true;
        update(context);
    }

    /**
     * Tells CallManager's observers that this session changed.
     */
    public void update(Context context) {
        CallManager.getInstance().changed(this);
    }
}
