/*
 * One eagerly built, shared CallLogger instance; it declares no methods.
 */
package app.chat;

public class BillingLogger implements CallLogger {
    private static final BillingLogger instance = new BillingLogger();

    public static BillingLogger getInstance() {
        return instance;
    }
}
