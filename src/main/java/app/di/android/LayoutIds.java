/*
 * Holds two layout resource identifiers as plain static int fields that other code reads by name.
 */
package app.di.android;

public final class LayoutIds {
    public static int layout_7f0d0161 = 2131558753;
    public static int layout_7f0d0163 = 2131558755;
}
