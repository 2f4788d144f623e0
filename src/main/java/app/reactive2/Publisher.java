package app.reactive2;

/**
 * Source of elements delivered to a {@link app.reactive2.Subscriber}.
 *
 * @param <T> the type of element signaled.
 */
public interface Publisher<T> {

    /**
     * Subscribes the given {@link Subscriber} to this {@link Publisher}.
     *
     * @param s the {@link Subscriber} that will consume signals from this {@link Publisher}
     */
    void subscribe(Subscriber<? super T> s);
}
