package app.chat;

/**
 * What ProviderFactory.createLogger hands out for the current mode.
 */
public interface CallLogger {
}
