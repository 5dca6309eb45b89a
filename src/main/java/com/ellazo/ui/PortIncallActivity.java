/*
 * In-call screen that answers or places calls from ACCEPT intents and closes itself once no call
 * session remains. It observes the CallManager observable, and update finishes the activity and
 * calls app.onCallsEnded when the session count drops below 1. An ACCEPT intent of type NORMAL
 * answers session CALLID or opens the permission screen, whose result onActivityResult handles;
 * type PARK dials retrieve_number through startCall. While resumed it keeps the overlay off,
 * starts audio for a connected session, and uses the proximity sensor to darken the screen and
 * block touches; onPause reverses these.
 */
package com.ellazo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.ellazo.PortApplication;
import com.ellazo.database.CallRecordStore;
import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;
import com.ellazo.manager.CallContact;
import com.ellazo.manager.CallManager;
import com.ellazo.manager.CallSession;

import common.CallActionHandler;
import common.PermissionUtils;
import common.PreferenceStore;

import java.util.Observable;
import java.util.Observer;

import ng.stn.app.subscriber.R;

public class PortIncallActivity extends EllaZoBaseActivity implements
		Observer {

	/**
	 * Volume keys adjust the voice-call stream while this screen exists; onDestroy hands them back
	 * to the ring stream.
	 */
	final int audioStream = AudioManager.STREAM_VOICE_CALL;
	CallSession callSession = null;
	Context context;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A permission result of 0 (all granted) answers the session that the ACCEPT named, or closes
		// the screen when it is gone. A refusal hangs up every call.
		if (requestCode == permissionRequestCode) {
			if (resultCode == 0) {
				CallSession named = callManager.getSession(getIntent().getIntExtra("CALLID", -1));
				if (null != named)
					named.answer(this, null, getIntent().getBooleanExtra("video", false));
				else
					finish();
			} else {
		    	CallManager.getInstance().hangUpAll(this);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Added to the window in onCreate so the screen wakes, stays on and shows above the lock
	 * screen during a call.
	 */
	final int screenOnFlags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
			| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_FULLSCREEN;
    
	/**
	 * The last proximity reading; 0 means the phone is at the ear. Starts above 0 so touches are
	 * delivered before the first reading arrives.
	 */
	float proximityDistance = 10;
	/**
	 * Set in onCreate. The proximity listener writes brightness through it and is registered only
	 * from onResume, after the window is set.
	 */
	Window window;
	
    SensorManager sensorManager;
    /**
     * Called from each onResume and paired with unregisterProximitySensor in onPause, so the
     * listener is active only while the screen is in front.
     */
    private void registerProximitySensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterProximitySensor() {
        sensorManager.unregisterListener(proximityListener);
    }

    private SensorEventListener proximityListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// A reading of 0 (at the ear) darkens the window and makes dispatchTouchEvent swallow
			// input; any other reading gives back the user's brightness.
			proximityDistance = event.values[0];
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.screenBrightness = proximityDistance > 0
					? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : 0;
			window.setAttributes(layoutParams);
		}
	};
	
  @Override
  public boolean dispatchTouchEvent(MotionEvent motionEvent) {
    // While the last proximity reading is 0 or below, touches are consumed without reaching any view.
    if (proximityDistance > 0)
        return super.dispatchTouchEvent(motionEvent);
    else
        return true;
  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first because it sets callManager and app, which the lines below
		// use.
		super.onCreate(savedInstanceState);
		window = this.getWindow();
		window.addFlags(screenOnFlags);
		setContentView(R.layout.mainview);
		context = this;
		// Removed in onDestroy; until then every CallManager notification runs update.
		callManager.getObservable().addObserver(this);
		setVolumeControlStream(audioStream);
		// Keeps the base onPause and onResume from showing the overlay over this screen.
		setShowIncallOverlay(false);
		Intent intent = getIntent();
		// For ACCEPT, NORMAL answers session CALLID (-1 when absent), and PARK dials
		// retrieve_number.
		if (null != intent && "ng.stn.app.subscriber.action.ACCEPT".equals(intent.getAction())) {
			String type = intent.getStringExtra("CALL_TYPE");
			if ("NORMAL".equalsIgnoreCase(type)) {
				CallSession currentSession = null;
				int sessionId = intent.getIntExtra("CALLID", -1);
				boolean video = intent.getBooleanExtra("video", false);
				// The notification is dismissed before permissions are checked, so it is gone even
				// when the permission screen opens.
				CallActionHandler.getInstance(this).dismissIncomingNotification(this);
		        currentSession = CallManager.getInstance().getSession(sessionId);
				 // The helper takes an audio-only flag, hence !video.
				 boolean hasPermission = PermissionUtils.hasCallPermissions(this, !video);
	             if (hasPermission) {
					if (null != currentSession)
					{
				        currentSession.answer(this, null, video);
					}
					else if (CallManager.getInstance().getSessionCount() == 0) {
						finish();
					}
				} else {
					// The answer then happens in onActivityResult, which reads CALLID and video
					// again from getIntent.
					PortActivityPermission.launch(this, permissionRequestCode, !video);
				}
			}
			else if ("PARK".equalsIgnoreCase(type)) {
				String number = intent.getStringExtra("retrieve_number");
				CallActionHandler.getInstance(this).dismissParkNotification(this, number);
				boolean video = intent.getBooleanExtra("video", false);
				Account2 acct = AccountManager.getCurrentAccount(this);
				CallContact contact = CallRecordStore.findContact(this, acct.getId(), number, acct.getDomain());
				startCall(number, video ? CallSession.SESSION_TYPE_VIDEO : CallSession.SESSION_TYPE_AUDIO , contact);
			}
		}
		// Runs the observer check at once with no arguments, which update ignores, so a screen
		// opened without sessions finishes; the lines below then also open the login screen.
		update(null, null);
		if (CallManager.getInstance().getSessionCount() < 1) {
			startActivity(new Intent(this, PortActivityLogin.class));
		}
	}
	
	@Override
	protected synchronized void onDestroy() {
		callManager.getObservable().deleteObserver(this);
		setVolumeControlStream(AudioManager.STREAM_RING);
		super.onDestroy();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
		// Same NORMAL handling as onCreate, except that a missing session never finishes the
		// screen; a PARK intent here only replaces the stored intent.
		if (null != intent && "ng.stn.app.subscriber.action.ACCEPT".equals(intent.getAction())) {
			String type = intent.getStringExtra("CALL_TYPE");
			if ("NORMAL".equalsIgnoreCase(type)) {
				CallSession currentSession = null;
				int sessionId = intent.getIntExtra("CALLID", -1);
				boolean video = intent.getBooleanExtra("video", false);
				CallActionHandler.getInstance(this).dismissIncomingNotification(this);
		        currentSession = CallManager.getInstance().getSession(sessionId);
				 boolean hasPermission = PermissionUtils.hasCallPermissions(this, !video);
                if (hasPermission) {
					if (null != currentSession) {
				        currentSession.answer(this, null, video);
					}
				} else {
					PortActivityPermission.launch(this, permissionRequestCode, !video);
				}
			}
			else if ("PARK".equalsIgnoreCase(type)) {
				
			}
		}
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so the base class sees true and can show the overlay for the
        // ongoing call as this screen leaves the front.
        setShowIncallOverlay(true);
		super.onPause();
		// Clears the preference flag that onResume sets, so it is true only while this screen is
		// resumed.
		PreferenceStore.getInstance().putBoolean(this, "3fjsmvia", false);
        unregisterProximitySensor();
	}

	@Override
	public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(reqCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
        // Set before super.onResume so the base class hides the overlay and skips its jump to an
        // incoming call.
        setShowIncallOverlay(false);
		super.onResume();
		// An incoming session is preferred over the current one. finish() returns, so the
		// null check below still guards the rest.
		callSession = callManager.getIncomingSession();
		if (null == callSession) {
			callSession = callManager.getCurrentSession();
            if (null == callSession) {
			finish();
            }
		}
		// For a connected session whose audio has not started, the audio session is activated and
		// prepared. answer is then called 100 ms later through a handler on the UI thread.
		if (null != callSession && callSession.isConnected()) {
	        PortApplication.getLogger().log("portAudioSDk", "speakMode activity1" + callSession.isAudioStarted());
	        if (!callSession.isAudioStarted())
	        {
	            callSession.getAudioSession().setActive(true);
	            PortApplication.getLogger().log("portAudioSDk", "speakMode activity1");
		        callSession.prepare(this.getApplicationContext(), null, callSession.isVideo());
	            PortApplication.getLogger().log("portAudioSDk", "speakMode activity2");
		        
				new Handler().postDelayed(new Runnable() {
					public void run() {
			            PortApplication.getLogger().log("portAudioSDk", "speakMode activity3");
			            // Reads the callSession field when it runs, not when it was posted, and
			            // answers with the context field, which holds this activity.
			            callSession.answer(context, null, callSession.isVideo());
			            PortApplication.getLogger().log("portAudioSDk", "speakMode activity4");
				    }
				}, 100);
	        }
		}
		registerProximitySensor();
        PreferenceStore.getInstance().putBoolean(this, "3fjsmvia", true);
	}

	@Override
	public synchronized void update(Observable observable, Object data) {
		if (!isDestroyed() && callManager.getSessionCount() < 1) {
			app.onCallsEnded();
			finish();
		}
	}

}
