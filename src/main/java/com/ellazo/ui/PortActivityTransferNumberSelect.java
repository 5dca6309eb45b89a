/*
 * Hosts a TransferFragment in the activity_chat layout and keeps state in public fields:
 * attachTransferId and attachTransfer survive recreation through the saved-instance bundle, and
 * resumed is true between onResume and onPause. The in-call overlay is turned off in onCreate and
 * back on in onPause.
 */
package com.ellazo.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import ng.stn.app.subscriber.R;

public class PortActivityTransferNumberSelect extends EllaZoBaseActivity {
    TransferFragment transferFragment;
    /**
     * -1 is the value when nothing was saved, and onCreate restores it with the same default.
     */
    public long attachTransferId=-1L;
    public boolean attachTransfer=false;
    public boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            attachTransferId = savedInstanceState.getLong("ATTACH_TRANSFER_ID", -1L);
            attachTransfer= savedInstanceState.getBoolean("ATTACH_TRANSFER");
        }
        // Turned back on in onPause and not turned off again in onResume, so it is off only until
        // the first pause.
        setShowIncallOverlay(false);
        setContentView(R.layout.activity_chat);
        showTransferFragment();
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("ATTACH_TRANSFER_ID", attachTransferId);
        outState.putBoolean("ATTACH_TRANSFER", attachTransfer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        setShowIncallOverlay(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    void showTransferFragment() {
        // A fragment restored with the activity is kept rather than stacked under a new one.
        transferFragment = (TransferFragment) getFragmentManager().findFragmentById(R.id.conten_fragment);
        if (transferFragment != null)
            return;
        transferFragment = new TransferFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.conten_fragment, transferFragment);
        fragmentTransaction.show(transferFragment);
        fragmentTransaction.commit();
    }
}
