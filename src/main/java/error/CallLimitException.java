package error;

/**
 * Thrown by CallManager.makeCall when the maximum number of sessions is already in use.
 */
public class CallLimitException extends Exception {

    public CallLimitException(int max) {
        super("At most " + max + " calls");
    }
}
