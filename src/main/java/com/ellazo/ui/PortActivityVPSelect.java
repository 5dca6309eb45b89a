/*
 * Hosts a VpSelectFragment in the activity_contact_select layout; onCreate sets the layout and
 * showVpFragment then adds the fragment to the conten_fragment container.
 */
package com.ellazo.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import ng.stn.app.subscriber.R;

public class PortActivityVPSelect extends EllaZoBaseActivity {
    VpSelectFragment vpFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select);
        showVpFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds a new fragment unless one was restored with the activity.
     */
    void showVpFragment() {
        // Lookup by container id returns a fragment the FragmentManager re-created on restore, so
        // the early return keeps a second copy from being added.
        vpFragment = (VpSelectFragment) getFragmentManager().findFragmentById(R.id.conten_fragment);
        if (vpFragment != null)
            return;
        vpFragment = new VpSelectFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.conten_fragment, vpFragment);
        fragmentTransaction.show(vpFragment);
        fragmentTransaction.commit();
    }
}
