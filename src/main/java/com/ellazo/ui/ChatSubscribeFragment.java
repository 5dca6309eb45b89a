/*
 * Shows SubscriptionMap.getRequests() in a SubscribeAdapter and redraws whenever ObserverRegistry
 * announces a change. An accept or reject goes to the SIP stack first; the request is marked, and
 * on accept recorded in the subscription map, only when the stack returns 0.
 */
package com.ellazo.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Observable;
import java.util.Observer;

import app.ui.list.SubscribeAdapter;
import common.AppSession;
import common.PreferenceStore;
import contact.SubscribeRequest;
import ng.stn.app.subscriber.R;

/**
 * Lists the presence subscription requests the SIP stack delivered; accept or reject answers
 * the far side and the row then shows the outcome.
 */
public class ChatSubscribeFragment extends Fragment implements SubscribeAdapter.OnActionListener, Observer {
    SubscribeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new SubscribeAdapter(getActivity(), SubscriptionMap.getRequests(), this);
        listView.setAdapter(adapter);
        // Paired with unregister in onDestroyView, so the registry does not notify a fragment
        // whose list is gone.
        ObserverRegistry.register(this);
        return listView;
    }

    @Override
    public void onDestroyView() {
        ObserverRegistry.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onAction(long requestId, SubscribeAdapter.Action act) {
        SubscribeRequest request = SubscriptionMap.getRequests().get(requestId);
        if (act == SubscribeAdapter.Action.ACCEPT) {
            if (AppSession.getSdk().acceptSubscription(requestId) == 0) {
                request.setAccepted(true);
                // Keyed by the request id; the value is the subscription time from preference
                // "wqet", falling back to the presence_sub_time resource when unset.
                SubscriptionMap.getSubscriptions().put(request.getId(),
                        (long) PreferenceStore.getInstance().getInt(getActivity(), "wqet",
                                getResources().getInteger(R.integer.presence_sub_time)));
            }
        } else if (AppSession.getSdk().rejectSubscription(requestId) == 0) {
            request.setRejected(true);
        }
        // Redraws even when the stack call failed, so the row simply stays as it was.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Runs on the thread that called ObserverRegistry.notifyChanged, because
        // java.util.Observable calls its observers directly.
        adapter.notifyDataSetChanged();
    }
}
