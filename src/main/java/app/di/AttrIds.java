package app.di;

/**
 * Non-final fields, so they are not inlined and reassignments reach every reader.
 */
public final class AttrIds {
    public static int attrA = 2130772005;
    public static int attrB = 2130772007;

}
