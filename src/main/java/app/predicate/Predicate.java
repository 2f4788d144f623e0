package app.predicate;

/**
 * Used to determine whether a value meets a boolean condition.
 *
 * @param <T> The type of the value being tested
 */
public interface Predicate<T> {
    /**
     * Evaluates this predicate for the given value and returns {@code true} if the value meets the
     * condition.
     *
     * @param value The value to test
     * @return      a boolean result of the test
     */
    boolean test(T value);
}
