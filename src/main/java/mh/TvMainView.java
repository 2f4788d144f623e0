package mh;

import app.norvator.tv.norvator.R;

/** Dimension ids of the TV main screen grids. */
public final class TvMainView {
    public static int TV_HORIZONTAL_SPACE_GRID = R.dimen.tv_horizontal_space_grid;
}
