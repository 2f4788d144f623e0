package design;

import app.norvator.tv.norvator.R;

/**
 * Colour ids from R. Non-final, so each read sees the current value.
 */
public final class ColorTokens {
    public static int DEFAULT = R.color.DEFAULT;
}
