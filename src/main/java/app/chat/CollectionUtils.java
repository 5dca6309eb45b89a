/*
 * Returns the first element, in iteration order, that the predicate accepts, or null when none
 * matches or the collection is null.
 */
package app.chat;

import java.util.Collection;

public class CollectionUtils {

    public static <T> T find(Collection <T> collection, Predicate<T> predicate) {
        if (collection != null) {
            for (T item : collection) {
                if (predicate.apply(item)) {
                    return item;
                }
            }
        }
        return null;
    }
}
