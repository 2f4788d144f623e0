package app.di.module;

/**
 * These are non-final statics, so each read fetches the field's current value.
 */
public final class DimenValues {
    public static int bannerRes = 2131166009;
    public static int iconRes = 2131165377;
    public static int logoRes = 2131165546;
}
