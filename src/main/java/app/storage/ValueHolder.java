/*
 * Minimal get, set and remove contract for a single held value.
 */
package app.storage;

public interface ValueHolder<T> {

    T get();

    void remove();

    void set(T value);
}
