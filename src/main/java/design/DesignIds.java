package design;

import app.norvator.tv.norvator.R;

/**
 * View ids from R. Non-final, so each read sees the current value.
 */
public final class DesignIds {
    public static int mainImage = R.id.mainImage;
}
