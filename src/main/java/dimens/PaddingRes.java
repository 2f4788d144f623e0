package dimens;

import app.norvator.tv.norvator.R;

/**
 * Dimension ids from R. Non-final, so each read sees the current value.
 */
public final class PaddingRes {
    public static int filterPadding = R.dimen.filterPadding;
}
