package com.ellazo.manager;

import android.content.Context;

import com.ellazo.ui.PortActivityCodecs;
import com.portsip.PortSipSdk;

import common.AppSession;
import common.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of the SIP stack: registers the account, sends messages, and turns the stack's
 * registration events into AccountManager login states.
 */
public class DeviceManager implements PortSipSdk.EventListener {
    private static DeviceManager instance;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
            instance.getSdk().addListener(instance);
        }
        return instance;
    }

    public PortSipSdk getSdk() {
        return AppSession.getSdk();
    }

    /**
     * Hands the stack the codecs switched on in PortActivityCodecs, then registers the account.
     */
    public int register(Context context, Account2 account) {
        List<String> codecs = new ArrayList<>();
        for (String codec : PortActivityCodecs.CODECS)
            if (PreferenceStore.getInstance().getBoolean(context, "codec_" + codec, true))
                codecs.add(codec);
        getSdk().setCodecs(codecs);
        return getSdk().register(account.getUserName(), account.getAuthName(), account.getPassword(),
                account.getDisplayName(), account.getDomain(), account.sipServer, account.getTransport());
    }

    public int unregister() {
        return getSdk().unregister();
    }

    /**
     * Sends text to the remote of the chat's session. 0 on success, -1 when there is no
     * such session or the stack refuses.
     */
    public int sendMessage(long chatId, String text) {
        CallSession session = CallManager.getInstance().findSession(chatId);
        if (session == null)
            return -1;
        return getSdk().sendMessage(session.getRemote(), text) > 0 ? 0 : -1;
    }

    @Override
    public void onRegistered(int code, String reason) {
        AccountManager.getInstance().setLoginState(1);
    }

    @Override
    public void onRegisterFailed(int code, String reason) {
        AccountManager.getInstance().setLoginState(0);
    }
}
