/*
 * Declares initSession; UserStore implements it by reloading its stored user id.
 */
package app.chat;

public interface Session {
    void initSession();
}
