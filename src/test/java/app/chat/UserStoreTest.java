/*
 * Checks the two Session kinds ProviderFactory creates by mode: mode 12 gives a UserStore that
 * keeps the user id, and mode 16 a SecureUserStore that keeps it encrypted in the
 * "secure_user_store" preferences.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the provider mode, creates the session, writes the id, then clears the in-memory field
     * before initSession. The id read afterwards must therefore come from what setUserId
     * persisted.
     */
    Session storeFor(int mode, String userId) {
        ProviderFactory.setProviderMode(mode);
        Session session = ProviderFactory.createSession(app);
        ((UserStore) session).setUserId(userId);
        ((UserStore) session).userId = null;
        session.initSession();
        return session;
    }

    @Test
    public void userStoreKeepsTheUserId() {
        assertEquals("42", ((UserStore) storeFor(12, "42")).getUserId());
    }

    @Test
    public void secureUserStoreKeepsItEncrypted() {
        // The keystore provider must be installed before the secure store is created, because its
        // default key lives there.
        AndroidKeyStoreProvider.install();
        SecureUserStore store = (SecureUserStore) storeFor(16, "77");

        assertEquals("77", store.getUserId());
        // The stored value differs from the plain id but decrypts to it with the default key.
        String kept = app.getSharedPreferences("secure_user_store", 0).getString("user_id", null);
        assertNotEquals("77", kept);
        assertEquals("77", KeyStoreHelper.getInstance().decryptWithDefaultKey(kept));
    }
}
