package app.chat;

import android.text.TextUtils;

import com.ellazo.PortApplication;
import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;

/**
 * The PBX REST API: request types and urls on the current account's server.
 */
public class ApiEndpoints {

    public enum ApiType {
        PBX_BALANCE,
        PBX_USER_GET,
        PBX_EXTENSION_PARAMS,
        PBX_LIST,
        AVATAR_UPLOAD,
        PBX_MESSAGE_SESSIONS,
        PBX_SESSION_MESSAGE,
        OFFLINE_LIST_LATEST,
        OFFLINE_LIST_BETWEEN,
        OFFLINE_LIST_AFTER_PAGE,
        OFFLINE_LIST_AFTER_ALL,
        OFFLINE_LIST_BEFORE_PAGE,
        OFFLINE_LIST_BEFORE_ALL,
        OFFLINE_UPDATE,
        FILE_DOWNLOAD
    }

    /**
     * Returns the account's server with path appended, "http://" added when the server has no
     * scheme; null when there is no account or server.
     */
    public static String buildUrl(String path) {
        Account2 account = AccountManager.getCurrentAccount(PortApplication.getContext());
        if (account == null || TextUtils.isEmpty(account.sipServer)) {
            return null;
        }
        String server = account.sipServer;
        if (!server.contains("://")) {
            server = "http://" + server;
        }
        return server + path;
    }
}
