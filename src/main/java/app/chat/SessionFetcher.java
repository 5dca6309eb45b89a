/*
 * Defines the single entry point for requesting the conversation list, which OfflineMessageLoader
 * implements.
 */
package app.chat;

/**
 * 会话列表拉取接口。
 * 作用：消息会话列表的领域操作回调抽象。
 * 边界：仅包含拉取入口，不处理网络请求细节。
 */
public interface SessionFetcher {
    void fetchSessions(String exten, int offset, int limit, RequestManager.ResponseCallback callback);
}
