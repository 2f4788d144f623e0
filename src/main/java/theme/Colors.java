package theme;

import app.norvator.tv.norvator.R;

/**
 * Colour ids from R. Non-final, so each read sees the current value.
 */
public final class Colors {
    public static int detailsText = R.color.detailsText;
    public static int grey = R.color.grey;
    public static int headerText = R.color.headerText;
    public static int largeText = R.color.largeText;
    public static int sheetBackground = R.color.sheetBackground;
    public static int smallText = R.color.smallText;
}
