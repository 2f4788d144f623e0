/*
 * Holds one static method that takes no input and has no effect.
 */
package app.player.di2;

public final class PlaceholderHelper {
    // Intentionally empty.
    public static void doNothing() {
    }
}
