package res;

import app.norvator.tv.norvator.R;

/**
 * Boolean ids from R. Non-final, so each read sees the current value.
 */
public final class BoolRes {
    public static int enableTransitions = R.bool.enableTransitions;
    public static int isTablet = R.bool.isTablet;
    public static int tablet = R.bool.tablet;
    public static int tablet_layout = R.bool.tablet_layout;
}
