package util;

/* Argument checks that fail fast with a message. */
public final class Assertions {

    private Assertions() {
    }

    public static <T> T notNull(T value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
