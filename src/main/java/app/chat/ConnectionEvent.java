package app.chat;

import java.util.EventObject;

/**
 * What changed in an ObservableMap: the entries (data) and how they changed (action).
 */
public class ConnectionEvent extends EventObject {

    public enum ConnectionAction {
        ACTIONT_ADD_CONNECTION
    }

    private final Object data;
    private final ConnectionAction action;

    public ConnectionEvent(Object source, Object data, ConnectionAction action) {
        super(source);
        this.data = data;
        this.action = action;
    }

    public Object getData() {
        return data;
    }

    public ConnectionAction getAction() {
        return action;
    }
}
