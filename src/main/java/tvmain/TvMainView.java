package tvmain;

import app.norvator.tv.norvator.R;

/** Dimension ids of the TV member screens. */
public final class TvMainView {
    public static int member_spacing = R.dimen.member_spacing;
}
