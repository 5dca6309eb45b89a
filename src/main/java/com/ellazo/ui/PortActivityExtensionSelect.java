package com.ellazo.ui;

import android.os.Bundle;

import ng.stn.app.subscriber.R;

/**
 * Picks one of the PBX's extensions.
 */
public class PortActivityExtensionSelect extends EllaZoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select);
        // A fragment restored with the activity is kept rather than stacked under a new one.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .add(R.id.conten_fragment, new PbxListFragment("/api/extensions/list", true)).commit();
    }
}
