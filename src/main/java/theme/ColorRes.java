/*
 * Exposes colour resource ids from R as static int fields, which callers read in place of R.color.
 */
package theme;

import app.norvator.tv.norvator.R;

/**
 * Colour ids from R. Non-final, so each read sees the current value.
 */
public final class ColorRes {
    public static int chosenText = R.color.chosenText;
    public static int closeIcon = R.color.closeIcon;
    public static int defaultIconColor = R.color.defaultIconColor;
    public static int defaultText = R.color.defaultText;
    public static int dividerColor = R.color.dividerColor;
    /**
     * icon_color keeps the snake-case name of its R entry, unlike its neighbours.
     */
    public static int icon_color = R.color.icon_color;
    public static int overlayBackground = R.color.overlayBackground;
    public static int pageBackground = R.color.pageBackground;
    public static int placeholderIconColor = R.color.placeholderIconColor;
}
