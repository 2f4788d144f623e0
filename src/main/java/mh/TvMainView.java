package mh;

import app.norvator.tv.norvator.R;

// Dimensions of the main TV screens, from R.
public final class TvMainView {
    public static int TV_HORIZONTAL_SPACE_GRID = R.dimen.tv_horizontal_space_grid;
}
