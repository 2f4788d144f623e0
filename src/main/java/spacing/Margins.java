package spacing;

import app.norvator.tv.norvator.R;

/**
 * Margin dimension ids from R. Non-final, so each read sees the current value.
 */
public final class Margins {
    public static int fieldBottom = R.dimen.details_field_bottom;
    public static int sectionBottom = R.dimen.details_section_bottom;
    public static int sectionTop = R.dimen.details_section_top;
}
