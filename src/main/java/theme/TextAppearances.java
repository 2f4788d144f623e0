package theme;

import app.norvator.tv.norvator.R;

/**
 * Text appearance style ids from R. Non-final, so each read sees the current value.
 */
public final class TextAppearances {
    public static int header = R.style.detailsHeaderText;
}
