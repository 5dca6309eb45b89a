package app.chat;

/**
 * A screen that shows the state of the message lists the loader refreshes.
 */
public interface MessageListView {
    enum ViewState {
        REFRESH_FAILED
    }

    void updateState(ApiEndpoints.ApiType type, ViewState state);
}
