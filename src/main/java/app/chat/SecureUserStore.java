/*
 * Reuses UserStore's SharedPreferences logic under its own file name. It overrides encode and
 * decode so the user id is encrypted by KeyStoreHelper before writing and decrypted after reading.
 * It keeps its own singleton, separate from UserStore's.
 */
package app.chat;

import android.content.Context;

/**
 * A UserStore that keeps what it stores encrypted with KeyStoreHelper's default key.
 */
public class SecureUserStore extends UserStore {
    private static SecureUserStore instance;

    SecureUserStore(Context context) {
        super(context, "secure_user_store");
    }

    public static synchronized SecureUserStore getInstance(Context context) {
        if (instance == null) {
            instance = new SecureUserStore(context);
        }
        return instance;
    }

    @Override
    String encode(String value) {
        return KeyStoreHelper.getInstance().encryptWithDefaultKey(value);
    }

    @Override
    String decode(String value) {
        return KeyStoreHelper.getInstance().decryptWithDefaultKey(value);
    }
}
