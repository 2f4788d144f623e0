package design;

import app.norvator.tv.norvator.R;

/**
 * Dimension ids from R. Non-final, so each read sees the current value.
 */
public final class Dimens {
    public static int download_icon_height = R.dimen.download_icon_height;
    public static int halfSafeSpaceMargin = R.dimen.halfSafeSpaceMargin;
    public static int iconSize = R.dimen.iconSize;
    public static int safeSpaceMargin = R.dimen.safeSpaceMargin;
    public static int space = R.dimen.space;
    public static int spaceDouble = R.dimen.spaceDouble;
    public static int spaceHalf = R.dimen.spaceHalf;
    public static int spaceQuadruple = R.dimen.spaceQuadruple;
}
