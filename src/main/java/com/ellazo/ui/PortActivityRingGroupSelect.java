/*
 * Hosts a RingGroupContactFragment in the activity_contact_select layout; onCreate sets the layout
 * and showContactFragment then places the fragment in the conten_fragment container.
 */
package com.ellazo.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import ng.stn.app.subscriber.R;

public class  PortActivityRingGroupSelect extends EllaZoBaseActivity {
    RingGroupContactFragment contactFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select);
        showContactFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds a new fragment unless one was restored with the activity; add() does not replace one
     * already in the container.
     */
    void showContactFragment() {
        // Lookup by container id returns the fragment the FragmentManager re-created on restore,
        // if any, so the early return keeps a second copy from being added.
        contactFragment = (RingGroupContactFragment) getFragmentManager().findFragmentById(R.id.conten_fragment);
        if (contactFragment != null)
            return;
        contactFragment = new RingGroupContactFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.conten_fragment, contactFragment);
        fragmentTransaction.show(contactFragment);
        fragmentTransaction.commit();
    }
}
