/*
 * Hosts a phone-number selection fragment in the chat layout and tracks whether the activity is in
 * the foreground. The fragment is attached once in onCreate, and onResume and onPause flip the
 * flag.
 */
package com.ellazo.ui;

import android.os.Bundle;

import ng.stn.app.subscriber.R;

public class PortActivityPhoneNumberSelect extends EllaZoBaseActivity{
	PhoneNumberSelectFragment contentFragment;
	/**
	 * True between onResume and onPause; public so other classes can read it.
	 */
	public boolean resumed;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_chat);

		addFragment();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	void addFragment() {
		// A fragment restored with the activity is kept rather than stacked under a new one.
		contentFragment = (PhoneNumberSelectFragment) getFragmentManager().findFragmentById(R.id.conten_fragment);
		if (contentFragment != null)
			return;
		contentFragment = new PhoneNumberSelectFragment();
		getFragmentManager().beginTransaction().add(R.id.conten_fragment, contentFragment).show(contentFragment).commit();
	}


}
