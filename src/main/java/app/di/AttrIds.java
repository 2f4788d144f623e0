package app.di;

/**
 * Non-final fields, so they are not inlined and reassignments reach every reader.
 */
public final class AttrIds {
    public static int attrA = 2130772005;
    public static int attrB = 2130772007;

    // readable names the callers use, from R
    public static int enterAnimation = R.anim.enter_animation;
    public static int exitAnimation = R.anim.exit_animation;
}
