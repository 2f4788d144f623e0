package app.di.module;

public final class ThemeColors {
    /**
     * This is not final, so reads see the field's current value rather than an inlined constant.
     */
    public static int themeColorRes = 2131034116;
}
