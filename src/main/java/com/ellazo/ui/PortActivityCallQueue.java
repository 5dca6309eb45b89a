package com.ellazo.ui;

import android.os.Bundle;

import ng.stn.app.subscriber.R;

/**
 * Lists the queues the extension belongs to.
 */
public class PortActivityCallQueue extends EllaZoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select);
        // A fragment restored with the activity is kept rather than stacked under a new one.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .add(R.id.conten_fragment, new PbxListFragment("/api/extensions/queues", false)).commit();
    }
}
