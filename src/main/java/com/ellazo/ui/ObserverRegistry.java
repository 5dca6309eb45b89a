package com.ellazo.ui;

import java.util.Observable;
import java.util.Observer;

/**
 * Screens that follow presence: told when a status is published or a subscription request
 * arrives.
 */
public class ObserverRegistry {
    static final Observable observable = new Observable() {
        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }
    };

    public static void register(Observer observer) {
        observable.addObserver(observer);
    }

    public static void unregister(Observer observer) {
        observable.deleteObserver(observer);
    }

    static void notifyChanged() {
        observable.notifyObservers();
    }
}
