package res;

import app.norvator.tv.norvator.R;

/**
 * Styleable ids from R. Non-final, so each read sees the current value.
 */
public final class Styleable {
    public static int[] PrefixEditText = R.styleable.PrefixEditText;
    public static int PrefixEditText_prefix = R.styleable.PrefixEditText_prefix;
}
