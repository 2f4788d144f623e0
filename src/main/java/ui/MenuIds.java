package ui;

import app.norvator.tv.norvator.R;

/**
 * View ids from R. Non-final, so each read sees the current value.
 */
public final class MenuIds {
    public static int actionBookmark = R.id.actionBookmark;
    public static int actionCast = R.id.actionCast;
    public static int actionFavorite = R.id.actionFavorite;
    public static int actionQuality = R.id.actionQuality;
}
