package res;

import app.norvator.tv.norvator.R;

/**
 * Layout ids from R. Non-final, so each read sees the current value.
 */
public final class Layouts {
    public static int castSheet = R.layout.cast_sheet;
}
