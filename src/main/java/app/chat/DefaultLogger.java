/*
 * One eagerly built, shared CallLogger instance; it declares no methods.
 */
package app.chat;

public class DefaultLogger implements CallLogger {
    private static final DefaultLogger instance = new DefaultLogger();

    public static DefaultLogger getInstance() {
        return instance;
    }
}
