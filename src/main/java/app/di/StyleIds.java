package app.di;

import app.norvator.tv.norvator.R;

/**
 * Style ids from R. Non-final, so each read sees the current value.
 */
public final class StyleIds {
    public static int DefaultDialogTheme = R.style.DefaultDialogTheme;
    public static int SeasonItem = R.style.SeasonItem;
}
