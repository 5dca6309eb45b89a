package com.ellazo.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import ng.stn.app.subscriber.R;

/**
 * Hosts a VpSelectFragment in R.id.conten_fragment.
 */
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
     * Every call creates and adds a new fragment without replacing an existing one.
     */
    void showVpFragment() {
        vpFragment = new VpSelectFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.conten_fragment, vpFragment);
        fragmentTransaction.show(vpFragment);
        fragmentTransaction.commit();
    }
}
