/*
 * Holds one style resource ID as a mutable static int.
 */
package app.di.module;

public final class StyleValues {
    public static int styleRes = 2131886215;
}
