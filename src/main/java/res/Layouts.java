package res;

import app.norvator.tv.norvator.R;

/**
 * Layout ids from R. Non-final, so each read sees the current value.
 */
public final class Layouts {
    public static int castSheet = R.layout.cast_sheet;
    public static int player_toolbar_layout = R.layout.player_toolbar_layout;
}
