/*
 * Hosts a contact-selection fragment in the contact-select layout. onCreate attaches it once and
 * reuses a copy the framework restored with the activity.
 */
package com.ellazo.ui;

import android.os.Bundle;

import ng.stn.app.subscriber.R;

public class PortActivityQueueSelect extends EllaZoBaseActivity{
	/**
	 * Holds the restored or newly added fragment, as set by addFragment.
	 */
	ContactSelectFragment contactFragment;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_contact_select);

		addFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	void addFragment() {
		// A fragment restored with the activity is kept rather than stacked under a new one.
		contactFragment = (ContactSelectFragment) getFragmentManager().findFragmentById(R.id.conten_fragment);
		if (contactFragment != null)
			return;
		contactFragment = new ContactSelectFragment();
		getFragmentManager().beginTransaction().add(R.id.conten_fragment, contactFragment).show(contactFragment).commit();
	}


}
