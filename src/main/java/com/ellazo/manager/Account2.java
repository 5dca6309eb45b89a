/*
 * Holds a SIP account's credentials, server, proxy, transport, STUN, voicemail, presence and
 * do-not-disturb settings as one Serializable value. The constructor fills the display name, auth
 * name, server and domain from its arguments and derives a numeric id from the userName@domain
 * key. The other fields start at Java defaults, except the STUN port. AccountManager stores
 * instances through Java serialization, so the set of fields is part of the stored format.
 */
package com.ellazo.manager;

import android.content.Context;

import java.io.Serializable;

import app.chat.StatusInfo;

/**
 * The SIP account entered on the login form, with the settings of the advanced screen.
 */
public class Account2 implements Serializable {
    /**
     * These fields are public and mutable. Assigning sipDomain later changes getDomain and
     * getAccountKey but not the id fixed in the constructor.
     */
    public String sipServer;
    public String sipDomain;
    public String outboundProxy;

    private long id;
    private String userName;
    private String password;
    private String displayName;
    private String authName;
    private String proxyServer;
    private int proxyPort;
    private int transport;
    private boolean stunEnabled;
    private String stunServer;
    /**
     * Defaults to 3478, the registered STUN port, until setStunPort changes it.
     */
    private int stunPort = 3478;
    private String voicemail;
    private int presence;
    private String presenceNote;
    private int dndFlag;

    public Account2(String userName, String password, String server) {
        this.userName = userName;
        this.password = password;
        // The display and auth names start as the user name, and their setters can replace them.
        this.displayName = userName;
        this.authName = userName;
        this.sipServer = server;
        this.sipDomain = server;
        // The int hash is widened to long before Math.abs, so even Integer.MIN_VALUE gives a
        // positive id; a hash of -5 gives 5. Two keys whose hashes are h and -h get the same id.
        this.id = Math.abs((long) getAccountKey().hashCode());
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAuthName() {
        return authName;
    }

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public String getDomain() {
        return sipDomain;
    }

    public String getExtension() {
        return userName;
    }

    /**
     * The extension and the number are both the user name; neither has a field of its own.
     */
    public String getNumber() {
        return userName;
    }

    public String getProxyServer() {
        return proxyServer;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyServer(String proxyServer, int proxyPort) {
        this.proxyServer = proxyServer;
        this.proxyPort = proxyPort;
    }

    public int getTransport() {
        return transport;
    }

    public void setTransport(int transport) {
        this.transport = transport;
    }

    public boolean isStunEnabled() {
        return stunEnabled;
    }

    public void setStunEnabled(boolean stunEnabled) {
        this.stunEnabled = stunEnabled;
    }

    public String getStunServer() {
        return stunServer;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public int getStunPort() {
        return stunPort;
    }

    public void setStunPort(int stunPort) {
        this.stunPort = stunPort;
    }

    public String getVoicemail() {
        return voicemail;
    }

    public void setVoicemail(String voicemail) {
        this.voicemail = voicemail;
    }

    public int getPresence() {
        return presence;
    }

    public void setPresence(int presence) {
        this.presence = presence;
    }

    public String getPresenceNote() {
        return presenceNote;
    }

    public void setPresenceNote(String presenceNote) {
        this.presenceNote = presenceNote;
    }

    public int getDndFlag() {
        return dndFlag;
    }

    public void setDndFlag(int dndFlag) {
        this.dndFlag = dndFlag;
    }

    public boolean isDoNotDisturb() {
        // Only the value 1 means do not disturb; every other flag value reads as off.
        return dndFlag == 1;
    }

    public String getAccountKey() {
        return userName + "@" + sipDomain;
    }

    /**
     * The status named by the stored presence note; null when there is no note.
     */
    public StatusInfo getDefaultStatus(Context context) {
        if (presenceNote == null)
            return null;
        return new StatusInfo.StatusInfoBuilder().setLabel(presenceNote).build(context);
    }
}
