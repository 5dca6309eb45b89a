/*
 * Hosts the settings fragment in the chat layout and hands each activity result to it. addFragment
 * sets the reference that onActivityResult relies on, so results are passed on only once it is
 * set.
 */
package com.ellazo.ui;

import android.content.Intent;
import android.os.Bundle;

import ng.stn.app.subscriber.R;

public class PortActivityPrefrence extends EllaZoBaseActivity{
	SettingsFragment preferenceFragment;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super is not called, so the result goes only to the fragment.
		if(preferenceFragment != null)
			preferenceFragment.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_chat);

		addFragment();
	}


	void addFragment() {
		// A fragment restored with the activity is kept rather than stacked under a new one.
		preferenceFragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.conten_fragment);
		if (preferenceFragment != null)
			return;
		preferenceFragment = new SettingsFragment();
		getFragmentManager().beginTransaction().add(R.id.conten_fragment, preferenceFragment).show(preferenceFragment).commit();
	}

}
