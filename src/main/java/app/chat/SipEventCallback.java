/*
 * An interface that declares no methods.
 */
package app.chat;

public interface SipEventCallback {
}
