package app.chat;

/**
 * The test CollectionUtils.find applies to each item.
 */
public interface Predicate<T> {
    boolean apply(T item);
}
