package res;

import app.norvator.tv.norvator.R;

/**
 * Style ids from R. Non-final, so each read sees the current value.
 */
public final class Styles {
    public static int castSheetTheme = R.style.castSheetTheme;
    public static int fieldLarge = R.style.detailsFieldLarge;
    public static int fieldRegular = R.style.detailsFieldRegular;
    public static int fieldSmall = R.style.detailsFieldSmall;
}
