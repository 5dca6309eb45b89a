package com.ellazo.ui;

import com.portsip.PortSipSdk;

import java.util.HashMap;
import java.util.Map;

import common.AppSession;
import contact.SubscribeRequest;

/**
 * Presence subscriptions: the requests the SIP stack delivered (by subscribe id) and the
 * accepted ones (request id to expiry seconds), to which a chosen status is published.
 */
public class SubscriptionMap implements PortSipSdk.EventListener {
    static final Map<Integer, Long> subscriptions = new HashMap<Integer, Long>();
    static final HashMap<Long, SubscribeRequest> requests = new HashMap<Long, SubscribeRequest>();
    static PortSipSdk sdk;

    public static Map<Integer, Long> getSubscriptions() {
        return subscriptions;
    }

    static HashMap<Long, SubscribeRequest> getRequests() {
        return requests;
    }

    /**
     * Listens to the app's SIP stack, once, so requests arriving while no screen shows them are
     * kept.
     */
    public static void listen() {
        if (sdk != AppSession.getSdk()) {
            sdk = AppSession.getSdk();
            sdk.addListener(new SubscriptionMap());
        }
    }

    @Override
    public void onSubscriptionRequest(long subscribeId, String from, String subject) {
        SubscribeRequest request = new SubscribeRequest();
        request.setId((int) subscribeId);
        request.setRemote(from);
        request.setContent(subject);
        request.setDate(System.currentTimeMillis());
        requests.put(subscribeId, request);
        ObserverRegistry.notifyChanged();
    }
}
