/*
 * A second set of colour resource ids from R as static int fields, read by callers in place of
 * R.color; each field starts as the R entry of the same name.
 */
package theme;

import app.norvator.tv.norvator.R;

/**
 * Colour ids from R. Non-final, so each read sees the current value.
 */
public final class ColorRes2 {
    /**
     * ACCOUNT keeps the upper-case name of its R entry as it stands.
     */
    public static int ACCOUNT = R.color.ACCOUNT;
    public static int colorSecondary = R.color.colorSecondary;
    /**
     * defaultText also exists in ColorRes; both start from R.color.defaultText, but as separate
     * fields, reassigning one leaves the other unchanged.
     */
    public static int defaultText = R.color.defaultText;
    public static int filterBackground = R.color.filterBackground;
    public static int floating_related_row_background = R.color.floating_related_row_background;
    public static int gradientEnd = R.color.gradientEnd;
    public static int iconTint = R.color.iconTint;
    public static int loginAuthOptionBackgroundActive = R.color.loginAuthOptionBackgroundActive;
    public static int loginAuthOptionTextActive = R.color.loginAuthOptionTextActive;
    public static int notificationColor = R.color.notificationColor;
    public static int posterFadeStart = R.color.posterFadeStart;
    public static int posterGradientStart = R.color.posterGradientStart;
    public static int screenColor = R.color.screenColor;
    public static int selectedTextColor = R.color.selectedTextColor;
    public static int status_bar_color = R.color.status_bar_color;
    public static int tabletGradientStart = R.color.tabletGradientStart;
    public static int textColor = R.color.textColor;
    public static int timer_highlight = R.color.timer_highlight;
}
