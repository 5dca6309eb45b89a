package app.chat;

import java.util.Observable;

public class ObservableBase extends Observable {

    /**
     * Marks this changed and hands arg to every observer.
     */
    protected void notifyChange(Object arg) {
        setChanged();
        notifyObservers(arg);
    }
}
