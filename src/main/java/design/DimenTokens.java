package design;

import app.norvator.tv.norvator.R;

/**
 * Dimension ids from R. Non-final, so each read sees the current value.
 */
public final class DimenTokens {
    public static int ICON_ARROW = R.dimen.ICON_ARROW;
    public static int ICON_EDIT = R.dimen.ICON_EDIT;
}
