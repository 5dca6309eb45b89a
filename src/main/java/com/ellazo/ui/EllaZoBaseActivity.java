/*
 * Ties each screen to the shared call singletons and keeps the in-call overlay in step with the
 * current call. onCreate sends a logged-out user to login, then binds the managers and registers
 * the activity with the application; onDestroy undoes this. onResume asks the service to register
 * and listens for the app's ALTERVIEW broadcast. It then brings up an incoming call, shows or
 * hides the overlay, or asks for overlay permission; onPause unregisters the listener and repeats
 * the overlay decision. A stored request flag limits that permission prompt to once, and a result
 * for request code 88 schedules a delayed ALTERVIEW broadcast.
 */
package com.ellazo.ui;

import android.app.Fragment;
import android.app.Instrumentation;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ellazo.PortApplication;
import com.ellazo.manager.AccountManager;
import com.ellazo.manager.Account2;
import com.ellazo.manager.CallContact;
import com.ellazo.manager.CallManager;
import com.ellazo.manager.CallSession;
import com.ellazo.manager.DeviceManager;
import com.ellazo.manager.PortSipService;
import com.ellazo.manager.ServiceManager;

import app.chat.StringUtils;

import common.AppSession;
import common.AvatarLoader;
import common.PermissionUtils;
import common.PreferenceStore;

import error.CallLimitException;

import overlay.OverlayController;

import java.util.HashMap;
import java.util.Map;

import ng.stn.app.subscriber.R;

public class EllaZoBaseActivity extends AppCompatActivity {
	/**
	 * Request code that startCall passes to PortActivityPermission; PortIncallActivity compares
	 * results against it in onActivityResult.
	 */
	final int permissionRequestCode = 820;

	public AvatarLoader avatarLoader;
	public PreferenceStore prefs;
	public PortApplication app;

	public DeviceManager sipEngine;
	public CallManager callManager;
	public ServiceManager serviceManager;

	/**
	 * When false, onPause and onResume hide the overlay instead of showing it, and onResume skips
	 * the jump to an incoming call; subclasses switch it through setShowIncallOverlay.
	 */
	boolean showIncallOverlay = true;
	
	
    static private Map<Integer, Fragment> fragments = null;

	/**
	 * Creates the process-wide map on the first call; the method is synchronized on the class, so
	 * two threads racing on that first call get the same map.
	 */
	public static synchronized Map<Integer, Fragment> getFragments() {
		if (null == fragments) {
			fragments = new HashMap<Integer, Fragment>();
		}
		return fragments;
	}

	/**
	 * Returns false with a toast for an empty number or for login states 0 and 2. Every other
	 * state passes, so state 1 with a non-empty number gives true.
	 */
	boolean validateNumber(String number) {
		if (StringUtils.isEmpty(number)) {
			Toast.makeText(this, R.string.input_number_tips, Toast.LENGTH_SHORT).show();
			return false;
		}
		AccountManager am = AccountManager.getInstance();
		int state = am.getLoginState();
		switch (state) {
		case 0:
			Toast.makeText(this, R.string.please_login_tips, Toast.LENGTH_SHORT).show();
			return false;
		case 2:
			Toast.makeText(this, R.string.inlongin_tips, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

    /**
     * Sends a back key press to the current activity from a background thread.
     */
    protected void sendBackKey() {
        new Thread() {
            public void run() {
                // Any exception from the key injection is only printed, so the caller gets no
                // signal of success or failure.
                try {
                	Instrumentation inst = new Instrumentation();
                	inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same as startCall with a null number, so makeCall receives the contact and no number.
     */
    public CallSession invite(int sessionType, CallContact contact) {
    	return startCall(null, sessionType, contact);
    }
    
    
    /**
     * Returns null when call permissions are missing, in which case the permission screen opens
     * with request code 820, or when makeCall throws CallLimitException, in which case a toast is
     * shown. Otherwise the session is returned even if it failed. A session id above -1 opens the
     * call screen for its call id. Any other id, say -3, opens a dialog whose message is the
     * failure-code text followed by -3.
     */
    public CallSession startCall(String number, int sessionType, CallContact contact) {
    	CallSession session = null;
    	boolean audioOnly = CallSession.SESSION_TYPE_AUDIO == sessionType;
    	boolean hasPermission = PermissionUtils.hasCallPermissions(this, audioOnly);
    	if (hasPermission) {
        	try {
        		Account2 account = AccountManager.getCurrentAccount(this);
        		session = callManager.makeCall(this, sipEngine, account.getId(), contact, number, sessionType);
    			if (session.getSessionId() > -1)
    	            app.showCallScreen(session.getCallId());
    			else
    				PortActivityAlterDialog.launch(getApplicationContext(), getString(R.string.invite_failue), 
    						getString(R.string.invite_failue_code) + session.getSessionId(), session.getRemote());
    		} catch (CallLimitException e) {
    			Toast.makeText(this, R.string.toomanycalls, Toast.LENGTH_SHORT).show();
    		}
    	} else {
    		PortActivityPermission.launch(this, permissionRequestCode, audioOnly);
    	}
    	return session;
    }
	
	protected void setShowIncallOverlay(boolean show) {
		showIncallOverlay = show;
	}
	
	protected void setupToolbar(final String title) {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
		if (null != toolbar) {
			toolbar.setBackgroundColor(
				getResources().getColor(R.color.ellazo_color_toobar_gray));
			toolbar.setTitle(title);
			toolbar.setTitleTextAppearance(this, R.style.ToolBarTextAppearance);
			toolbar.setNavigationIcon(R.drawable.nav_back_ico);
			toolbar.setTitleMarginStart(0);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 88 the request flag is set, so onPause and onResume will not request
		// overlay permission again. An ALTERVIEW broadcast limited to this package is then posted
		// 15000 ms later for AlterReceiver. This activity's receiver exists only between onResume
		// and onPause, so a broadcast arriving while it is paused is not handled by it.
		if (requestCode == 88) {
			prefs.putBoolean(this, "0jgso943jr", true);
			alterRunnable = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent("ng.stn.app.subscriber.action.ALTERVIEW");
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
				}
	        };
			// onDestroy removes the callback held in alterRunnable, so that pending broadcast is
			// not sent after the activity is destroyed.
			handler.postDelayed(alterRunnable, 15000);
		}
        
	}

    LoaderManager loaderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderManager = getLoaderManager();
        app = (PortApplication) getApplicationContext();
        // A logged-out session unregisters the service, opens login and finishes. finish() does
        // not end onCreate, so the fields below are still set on the finishing activity.
        if (!AppSession.getInstance().isLoggedIn()) {
			final Intent intent = new Intent(this, PortSipService.class);
			intent.setAction("ng.stn.app.subscriber.action.UNREGIEST");
			PortSipService.start(this, intent);
			final Intent loginIntent = new Intent(this, PortActivityLogin.class);
			loginIntent.setAction("ng.stn.app.subscriber.action.UNREGIEST");
			startActivity(loginIntent);
			app.clearActivities();
			finish();
        }
        // onDestroy balances addActivity with removeActivity and nulls these fields, so they must
        // not be used after destruction.
        avatarLoader = AvatarLoader.getInstance();
        avatarLoader.bind(this);
        serviceManager = ServiceManager.getInstance();
        callManager = CallManager.getInstance();
        prefs = PreferenceStore.getInstance();
        sipEngine = DeviceManager.getInstance();
        app.addActivity(this);
        // Created on the UI thread, so the runnable posted in onActivityResult runs there;
        // onActivityResult depends on this handler being set.
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        alterReceiver = null;
        app.removeActivity(this);
        avatarLoader = null;
        sipEngine = null;
        callManager = null;
    	// The pending callback is removed before the handler is dropped; after that no reference
    	// would remain to cancel it.
    	if (handler != null && alterRunnable != null)
    		handler.removeCallbacks(alterRunnable);
    	handler = null;
    	alterRunnable = null;
        prefs = null;
        app = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the newest intent, such as
        // the CALLID lookup in PortIncallActivity.onActivityResult.
        setIntent(intent);
    }

    Handler handler;
    Runnable alterRunnable;
    EllaZoBaseActivity.AlterReceiver alterReceiver;
    
    @Override
    protected void onPause() {
        super.onPause();
    	// Balances the registration in onResume. Unregistering a receiver that is not registered
    	// throws IllegalArgumentException, so the two calls must stay paired.
    	unregisterReceiver(alterReceiver);
        CallSession currentSession = callManager.getCurrentSession();
        // Only a connected call (state INCALL) with showIncallOverlay set can show the overlay.
        // Without overlay permission the permission screen opens once, tracked by the request
        // flag, and later pauses do nothing until permission is granted. Every other case hides
        // the overlay.
        if (callManager.getSessionCount() > 0 && currentSession != null && currentSession.getState() == CallSession.CallState.INCALL) {
            if (showIncallOverlay) {
    			if (!Settings.canDrawOverlays(this)) {
    				boolean requested = prefs.getBoolean(EllaZoBaseActivity.this, "0jgso943jr", false);
    	            if (!requested) {
    	            	prefs.putBoolean(EllaZoBaseActivity.this, "0jgso943jr", true);
    	    			PermissionUtils.requestOverlayPermission(this);
    	            }
			    } else {
                    OverlayController.getInstance().show(EllaZoBaseActivity.this);
			    }
            } else {
                OverlayController.getInstance().hide();
            }
        } else {
            OverlayController.getInstance().hide();
        }
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
    	super.onRequestPermissionsResult(reqCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Each resume asks the SIP service to register, the counterpart of the UNREGIEST action
    	// sent from onCreate for a logged-out user.
    	Intent intent = new Intent(this, PortSipService.class);
		intent.setAction("ng.stn.app.subscriber.action.REGIEST");
		PortSipService.start(this, intent);
    	alterReceiver = new AlterReceiver();
		// From API 33 the receiver is registered as not exported, so only this app's own
		// broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(alterReceiver, new IntentFilter("ng.stn.app.subscriber.action.ALTERVIEW"), Context.RECEIVER_NOT_EXPORTED);    		
		else
			registerReceiver(alterReceiver, new IntentFilter("ng.stn.app.subscriber.action.ALTERVIEW"));
		
        CallSession incomingSession = callManager.getIncomingSession();
		// An incoming call takes priority: its call screen opens, the overlay is hidden and the
		// in-call branch below is skipped. With showIncallOverlay false this jump does not happen.
		if (showIncallOverlay && callManager.getSessionCount() > 0
				&& incomingSession != null && incomingSession.getState() == CallSession.CallState.INCOMING) {
			app.showCallScreen(incomingSession.getCallId());
            OverlayController.getInstance().hide();
            return;
		}
        CallSession currentSession = callManager.getCurrentSession();
        // Same decision as onPause, with one extra case. Once the permission has been requested
        // and is still refused, the in-call screen is started as a new task, unless this already
        // is that screen or the call screen is showing.
        if (callManager.getSessionCount() > 0 && currentSession != null && currentSession.getState() == CallSession.CallState.INCALL) {
            if (showIncallOverlay) {
    			if (!Settings.canDrawOverlays(this)) {
    				boolean requested = prefs.getBoolean(EllaZoBaseActivity.this, "0jgso943jr", false);
    	            if (!requested) {
    	            	prefs.putBoolean(EllaZoBaseActivity.this, "0jgso943jr", true);
    	    			PermissionUtils.requestOverlayPermission(this);
    	            } else if (!(this instanceof PortIncallActivity) 
    	            		&& !callManager.isCallScreenShowing()) {         	
						Intent callScreenIntent = new Intent(this, PortIncallActivity.class);
			    		callScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(callScreenIntent);
                }
			} else {
                OverlayController.getInstance().show(EllaZoBaseActivity.this);
			}
            } else {
                OverlayController.getInstance().hide();
            }
        } else {
            OverlayController.getInstance().hide();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Same overlay decision as onPause, without its connected-call check; it never writes the
     * request flag and never hides the overlay.
     */
    class AlterReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Unlike onPause, this needs only a current session, not the INCALL state.
            // onActivityResult sets the flag before posting the broadcast, so on that path the
            // permission is not requested a second time.
            if ("ng.stn.app.subscriber.action.ALTERVIEW".equals(action) 
        		&& callManager.getSessionCount() > 0 
        		&& callManager.getCurrentSession() != null
        		) {
                    if (showIncallOverlay) {
        				if (!Settings.canDrawOverlays(EllaZoBaseActivity.this)) {
        					boolean requested = prefs.getBoolean(EllaZoBaseActivity.this, "0jgso943jr", false);
        		            if (!requested) {
        		    			PermissionUtils.requestOverlayPermission(EllaZoBaseActivity.this);
        		            }
        				} else {
                            OverlayController.getInstance().show(EllaZoBaseActivity.this);
        				}
                    }
        	}
        }
    }

}
