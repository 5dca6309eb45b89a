package app.chat;

/**
 * What ProviderFactory.createTransport hands out for the current mode.
 */
public interface Transport {
}
