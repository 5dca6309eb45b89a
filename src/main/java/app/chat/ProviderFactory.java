/*
 * Picks implementations from the static providerMode, which setProviderMode must set before the
 * create methods are used. Modes 12 and 16 each get their own balance handler, logger and
 * transport, and any other mode gets null from these; createSession returns SecureUserStore for 16
 * and UserStore otherwise. init builds that session and starts it.
 */
package app.chat;

import android.content.Context;

public class ProviderFactory {

    //用以记录当前工作模式
    // mode 12 uses the billing API, mode 16 the user API
    public static int providerMode;

    public static BalanceRequestHandler createHandler() {
        if (providerMode == 12) {
            return new BillingBalanceHandler();
        } else if (providerMode == 16) {
            return new UserBalanceHandler();
        }
        return null;
    }

    public static CallLogger createLogger() {
        if (providerMode == 12) {
            return BillingLogger.getInstance();
        } else if (providerMode == 16) {
            return DefaultLogger.getInstance();
        }
        return null;
    }

    public static Session createSession(Context context) {
        if (providerMode == 16) return SecureUserStore.getInstance(context);
            return UserStore.getInstance(context);
    }

    public static Transport createTransport() {
        if (providerMode == 12) {
            return new HttpTransport();
        } else if (providerMode == 16) {
            return new SocketTransport();
        }
        return null;
    }


    public static void setProviderMode(int mode) {
        ProviderFactory.providerMode = mode;
    }

    /**
     * 系统运行初始化环境
     * @param context
     */
    public static void init(Context context) {
        Session session = ProviderFactory.createSession(context);

        if (session != null) {
            session.initSession();
        }
    }

    /**
     * Both listener getters always return null.
     */
    public static SipEventCallback getEventListener() {
        return null;
    }

    static public BalanceResponseListener getListener() {
        return null;
    }



}
