/*
 * Keeps an in-memory copy of a value over a backing store S: get loads lazily from the store,
 * while set and remove update both the copy and the store through the subclass's load, save and
 * clear.
 */
package app.storage;

import androidx.annotation.Nullable;

import dagger.internal.Preconditions;

public abstract class StoredValue<T, S> implements ValueStore<T, S> {

    private T value;
    private final S store;

    public StoredValue(S store) {
        Preconditions.checkNotNull(store, "Store must not be null!");
        this.store = store;
    }

    @Override
    @Nullable
    public T get() {
        // Only a null copy triggers load, so if the store yields null, load runs again on every
        // call.
        return value = value != null ? value : load(store);
    }

    @Override
    public void remove() {
        value = null;
        clear(store);
    }

    @Override
    public void set(T value) {
        this.value = value;
        save(store, value);
    }
}
