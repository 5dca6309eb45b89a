/*
 * Keeps the logged-in flag in shared preferences, so it survives restarts, and lazily creates one
 * PortSipSdk shared by the app. getSdk is synchronized so concurrent first calls cannot create two
 * stacks.
 */
package common;

import android.content.Context;

import com.ellazo.PortApplication;
import com.portsip.PortSipSdk;

/**
 * Whether someone is logged in (kept across restarts) and the one SIP stack instance.
 */
public class AppSession {
    private static final AppSession instance = new AppSession();
    private static PortSipSdk sdk;

    public static AppSession getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        // Defaults to false when the flag was never stored.
        return PreferenceStore.getInstance().getBoolean(PortApplication.getContext(), "logged_in", false);
    }

    public void setLoggedIn(Context context, boolean loggedIn) {
        PreferenceStore.getInstance().putBoolean(context, "logged_in", loggedIn);
    }

    public static synchronized PortSipSdk getSdk() {
        if (sdk == null) {
            sdk = new PortSipSdk();
        }
        return sdk;
    }
}
