/*
 * Wraps an insertion-ordered map and reports changes through ObservableBase's notifyChange. With
 * observeValues set it also observes each Observable value it holds and forwards their updates, so
 * a listener on the map hears changes inside its values.
 */
package app.chat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 应用场景，当你取得observable的子节点，但是你希望监听子节点的改变的时候
 * 比如监听一条线中的一个红色小球的运动，要监听小球位置的变化
 */
public class ObservableMap<K, V> extends ObservableBase implements Observer {

    private final LinkedHashMap<K, V> map;
    private final boolean observeValues;
    public ObservableMap(boolean observeValues){
        map = new LinkedHashMap<K, V>();
        this.observeValues = observeValues;
    }

    //复制进来
    public boolean putAll(HashMap<K, V> collection) {

        // Copies entries one by one; on the first exception it returns false with earlier entries
        // already in and without notifying. Otherwise one ConnectionEvent carrying the whole input
        // is sent, even when the input is null or empty.
        if (collection != null && collection.size() > 0) {
            for (Map.Entry<K, V> entry : collection.entrySet()) {
                try {
                    K key = entry.getKey();
                    V v = entry.getValue();
                    if(this.observeValues && v instanceof Observable)
                        ((Observable)v).addObserver(this);
                    V old = map.put(key,v);
                    // A replaced value is no longer watched.
                    if(this.observeValues && old instanceof Observable && old != v)
                        ((Observable)old).deleteObserver(this);
                }catch (Exception e)
                {
                    return  false;
                }
            }
        }
        super.notifyChange(new ConnectionEvent(this, collection, ConnectionEvent.ConnectionAction.ACTIONT_ADD_CONNECTION));
        return  true;
    }




    public V get(K k){
        return map.get(k);
    }

    public V put(K k, V v) {
        // A null value is ignored: the map stays unchanged, nothing is notified, and null is
        // returned.
        if (v == null)
            return null;

        V old = map.put(k,v);
        // A replaced value is no longer watched.
        if(this.observeValues && old instanceof Observable)
            ((Observable)old).deleteObserver(this);
        // Subscribing after unsubscribing keeps a value that replaces itself observed.
        if(this.observeValues && v instanceof Observable)
            ((Observable)v).addObserver(this);

        // Listeners get the replaced value, or null for a new key.
        super.notifyChange(old);
        return  old;
    }


    public int size() {
        return map.size();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Forwards a value's change argument to this map's own listeners.
        super.notifyChange(arg);
    }
}
