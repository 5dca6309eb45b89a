/*
 * A Transport implementation that declares no members of its own.
 */
package app.chat;

public class SocketTransport implements Transport {
}
