/*
 * Publishes a presence note through the shared SIP stack. When the result is 0 and there is a
 * current account, the note is also cached as a status under both the account key and the user
 * name, so a lookup by either finds it. Observers are notified on success or failure, and the SDK
 * result is returned to the caller.
 */
package com.ellazo.ui;

import com.ellazo.PortApplication;
import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;

import app.chat.StatusInfo;
import common.AppSession;
import common.AvatarLoader;

/**
 * Publishes the user's presence note through the SIP stack and remembers it as the account's
 * status.
 */
public class PresenceSender {

    public static int sendPresence(long expires, String note) {
        int result = AppSession.getSdk().publishPresence(expires, note);
        Account2 account = AccountManager.getCurrentAccount(PortApplication.getContext());
        if (result == 0 && account != null) {
            StatusInfo info = new StatusInfo.StatusInfoBuilder().setLabel(note).build(PortApplication.getContext());
            AvatarLoader.getInstance().putStatus(account.getAccountKey(), info);
            AvatarLoader.getInstance().putStatus(account.getUserName(), info);
        }
        ObserverRegistry.notifyChanged();
        return result;
    }
}
