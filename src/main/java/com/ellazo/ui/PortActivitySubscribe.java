/*
 * Hosts a ChatSubscribeFragment in the activity_chat layout, added to the conten_fragment
 * container by showChatFragment right after onCreate sets the layout.
 */
package com.ellazo.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import ng.stn.app.subscriber.R;

public class PortActivitySubscribe extends EllaZoBaseActivity {
    ChatSubscribeFragment chatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        showChatFragment();
    }

    /**
     * Adds a new fragment unless one was restored with the activity.
     */
    void showChatFragment() {
        // Lookup by container id returns a fragment the FragmentManager re-created on restore, so
        // the early return keeps a second copy from being added.
        chatFragment = (ChatSubscribeFragment) getFragmentManager().findFragmentById(R.id.conten_fragment);
        if (chatFragment != null)
            return;
        chatFragment = new ChatSubscribeFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.conten_fragment, chatFragment);
        fragmentTransaction.show(chatFragment);
        fragmentTransaction.commit();
    }
}
