/*
 * Adds the store-specific load, save and clear steps that StoredValue delegates to.
 */
package app.storage;

public interface ValueStore<T, S> extends ValueHolder<T> {

    T load(S store);

    void save(S store, T value);

    void clear(S store);
}
