package com.ellazo.ui;

import android.content.Intent;
import android.os.Bundle;

import ng.stn.app.subscriber.R;

/**
 * The launcher: shows the settings tab. With no one logged in, EllaZoBaseActivity has already
 * opened login and finished this screen.
 */
public class PortActivityMain extends EllaZoBaseActivity {
    SettingFragment settingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing())
            return;
        setContentView(R.layout.activity_chat);
        // A fragment restored with the activity is kept rather than stacked under a new one.
        settingFragment = (SettingFragment) getFragmentManager().findFragmentById(R.id.conten_fragment);
        if (settingFragment != null)
            return;
        settingFragment = new SettingFragment();
        getFragmentManager().beginTransaction().add(R.id.conten_fragment, settingFragment).show(settingFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (settingFragment != null)
            settingFragment.onActivityResult(requestCode, resultCode, data);
    }
}
