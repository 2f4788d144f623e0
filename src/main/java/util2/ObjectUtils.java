/*
 * Static helpers for three-way comparison of ints and longs, null-tolerant equality, and argument
 * checks that return the value or throw. EqualsPredicate exposes the same equality as an RxJava
 * BiPredicate, shared through EQUALS.
 */
package util2;

import io.reactivex.functions.BiPredicate;

public final class ObjectUtils {
    static final BiPredicate<Object, Object> EQUALS = new EqualsPredicate();

    public static int compareInts(int v1, int v2) {
        if (v1 < v2) {
            return -1;
        }
        // Compares instead of subtracting, so extremes such as MIN_VALUE against 1 cannot overflow
        // into the wrong sign.
        return v1 > v2 ? 1 : 0;
    }

    public static int compareLongs(long v1, long v2) {
        if (v1 < v2) {
            return -1;
        }
        return v1 > v2 ? 1 : 0;
    }

    public static boolean equal(Object o1, Object o2) {
        // Two nulls are equal; a null first argument with a non-null second is unequal without
        // calling equals.
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }

    public static <T> T requireNonNull(T object, String message) {
        if (object != null) {
            return object;
        }
        throw new NullPointerException(message);
    }

    public static int checkPositive(int value, String paramName) {
        if (value > 0) {
            return value;
        }
        // Zero and negatives fail, for example 0 with paramName count gives "count > 0 required
        // but it was 0".
        throw new IllegalArgumentException(paramName + " > 0 required but it was " + value);
    }

    final static class EqualsPredicate implements BiPredicate<Object, Object> {

        @Override
        public boolean test(Object object1, Object object2) {
            return ObjectUtils.equal(object1, object2);
        }
    }
}
