package app.di.module;

import app.norvator.tv.norvator.R;

public final class ThemeColors {
    /**
     * This is not final, so reads see the field's current value rather than an inlined constant.
     */
    public static int themeColorRes = 2131034116;

    // readable names the callers use, from R
    public static int colorRes = R.bool.colorRes;
}
