/*
 * Holds a user id in memory and in a private SharedPreferences file under the key user_id.
 * setUserId updates both, writing asynchronously with apply. initSession reloads the field from
 * preferences, so getUserId returns null until one of them has run. encode and decode pass values
 * through unchanged; SecureUserStore overrides them.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the PBX user id that the billing requests send.
 */
public class UserStore implements Session {
    private static UserStore instance;
    final SharedPreferences prefs;
    String userId;

    UserStore(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized UserStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserStore(context, "user_store");
        }
        return instance;
    }

    @Override
    public void initSession() {
        userId = decode(prefs.getString("user_id", null));
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        prefs.edit().putString("user_id", encode(userId)).apply();
    }

    String encode(String value) {
        return value;
    }

    String decode(String value) {
        return value;
    }
}
