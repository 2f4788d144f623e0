package app.di;

/**
 * Non-final, so readers see the current value, not an inlined copy.
 */
public final class LayoutIds {
    public static int layoutA = 2130969729;

}
