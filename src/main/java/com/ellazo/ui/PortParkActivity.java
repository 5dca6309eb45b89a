/*
 * Shows a prompt for a parked call and lets the user retrieve or dismiss it. applyIntent copies
 * the park extras into fields and rewrites the message for the launching intent, each new intent
 * and each PARK broadcast. It closes the screen when the parked identity, state or call type is
 * empty or the state is terminated. Accept dials the retrieve number through startCall.
 */
package com.ellazo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.chat.ExtensionUtil;

import com.ellazo.database.CallRecordStore;
import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;
import com.ellazo.manager.CallContact;
import com.ellazo.manager.CallSession;

import ng.stn.app.subscriber.R;

public class PortParkActivity extends EllaZoBaseActivity implements View.OnClickListener {

	String callId;
	String parkedIdentity;
	String parkerIdentity;

	String callType;
	String state;
	String retrieveNumber;
	
	TextView messageView;

	ParkReceiver parkReceiver;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so park updates reach the screen even
	 * while it is paused.
	 */
	class ParkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ng.stn.app.subscriber.action.PARK".equalsIgnoreCase(action)) {
				applyIntent(intent);
			}
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.park_cancel :
			finish();
			break;
		case R.id.park_accept :
			Account2 acct = AccountManager.getCurrentAccount(this);
			String number = ExtensionUtil.formatNumber(parkedIdentity, acct.getDomain());
			CallContact contact = CallRecordStore.findContact(this, acct.getId(), number, acct.getDomain());
			int sessionType = "video".equalsIgnoreCase(callType) ? CallSession.SESSION_TYPE_VIDEO : CallSession.SESSION_TYPE_AUDIO;
			startCall(retrieveNumber, sessionType , contact);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before applyIntent, which writes messageView. If applyIntent
		// finishes the screen the receiver is still registered, and onDestroy unregisters it.
		setContentView(R.layout.parkview);
		parkReceiver = new ParkReceiver();
		messageView = (TextView) findViewById(R.id.park_message);
		findViewById(R.id.park_cancel).setOnClickListener(this);
		findViewById(R.id.park_accept).setOnClickListener(this);
		applyIntent(this.getIntent());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(parkReceiver, new IntentFilter("ng.stn.app.subscriber.action.PARK"), Context.RECEIVER_NOT_EXPORTED);    		
		else
			registerReceiver(parkReceiver, new IntentFilter("ng.stn.app.subscriber.action.PARK"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(parkReceiver);
		parkReceiver = null;
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		applyIntent(intent);
	}

	/**
	 * A null intent only finishes the screen. A null parked-display becomes an empty string, so
	 * the message is the tips text, a space and the user part of the parked identity.
	 */
	void applyIntent(Intent parkmessageIntent) {
		if (null != parkmessageIntent) {
    		callId = parkmessageIntent.getStringExtra("call-id");
    		parkedIdentity = parkmessageIntent.getStringExtra("parked-identity");
    		parkerIdentity = parkmessageIntent.getStringExtra("parker-identity");
    		callType = parkmessageIntent.getStringExtra("call-type");
    		state = parkmessageIntent.getStringExtra("state");
    		retrieveNumber = parkmessageIntent.getStringExtra("retrieve-number");
    		String parkedDisplay = parkmessageIntent.getStringExtra("parked-display");
			Log.d("processParkMesage", "park_accept parkIntent out " + retrieveNumber);
    		
    		
    			String message = (parkedDisplay == null ? "" : parkedDisplay) + " " 
    					+ ExtensionUtil.getUserPart(parkedIdentity);
    		
				message = this.getString(R.string.string_park_tips) + message;
				
    			messageView.setText(message);
    			// The text is set before this check, so it is updated even when the screen then
    			// closes.
    			if (TextUtils.isEmpty(parkedIdentity)
    					|| TextUtils.isEmpty(state)
    					|| TextUtils.isEmpty(callType)
    					|| "terminated".equalsIgnoreCase(state)) {
        			finish();
    			}
    		} else {
    			finish();
    		}
	}


}
