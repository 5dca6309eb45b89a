/*
 * Drives AccountManager's login state, where 0 is offline, 2 is logging in and 1 is online
 * (DeviceManager sets 1 once the stack reports registration). A REGIEST intent starts a
 * registration only from state 0; UNREGIEST unregisters and returns the state to 0.
 */
package com.ellazo.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import common.AppSession;

/**
 * Registers the current account (REGIEST) or unregisters it (UNREGIEST).
 */
public class PortSipService extends Service {

    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches neither branch.
        String action = intent == null ? null : intent.getAction();
        AccountManager accountManager = AccountManager.getInstance();
        if ("ng.stn.app.subscriber.action.REGIEST".equals(action)) {
            Account2 account = AccountManager.getCurrentAccount(this);
            // Logged out, already online or logging in: nothing to do.
            if (account != null && AppSession.getInstance().isLoggedIn() && accountManager.getLoginState() == 0) {
                // State 2 is set before register, so a second REGIEST arriving meanwhile sees a
                // nonzero state and does nothing; a nonzero return from register puts the state
                // back to 0.
                accountManager.setLoginState(2);
                if (DeviceManager.getInstance().register(this, account) != 0)
                    accountManager.setLoginState(0);
            }
        } else if ("ng.stn.app.subscriber.action.UNREGIEST".equals(action)) {
            DeviceManager.getInstance().unregister();
            accountManager.setLoginState(0);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
