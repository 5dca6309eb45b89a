package com.ellazo.manager;

/**
 * Holder for the app's service side; EllaZoBaseActivity keeps it for its screens.
 */
public class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();

    public static ServiceManager getInstance() {
        return instance;
    }
}
