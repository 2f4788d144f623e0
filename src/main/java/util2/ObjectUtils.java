package util2;

import io.reactivex.functions.BiPredicate;

public final class ObjectUtils {
    static final BiPredicate<Object, Object> EQUALS = new EqualsPredicate();

    public static int compareInts(int i, int i2) {
        if (i < i2) {
            return -1;
        }
        // Compares without subtracting, so values like Integer.MIN_VALUE and 1 cannot overflow
        // into the wrong sign.
        return i > i2 ? 1 : 0;
    }

    public static int compareLongs(long j, long j2) {
        if (j < j2) {
            return -1;
        }
        return j > j2 ? 1 : 0;
    }

    public static boolean equal(Object obj, Object obj2) {
        // The identity check makes two nulls equal; a null first argument equals only null.
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }

    public static <T> T requireNonNull(T t, String str) {
        if (t != null) {
            return t;
        }
        throw new NullPointerException(str);
    }

    public static int checkPositive(int i, String str) {
        if (i > 0) {
            return i;
        }
        // Zero fails too, giving for example "count > 0 required but it was 0".
        throw new IllegalArgumentException(str + " > 0 required but it was " + i);
    }

    final static class EqualsPredicate implements BiPredicate<Object, Object> {

        @Override
        public boolean test(Object object1, Object object2) {
            return ObjectUtils.equal(object1, object2);
        }
    }
}
