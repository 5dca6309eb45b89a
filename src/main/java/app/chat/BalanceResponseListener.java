/*
 * A marker interface that declares no methods to implement.
 */
package app.chat;

public interface BalanceResponseListener {
}
