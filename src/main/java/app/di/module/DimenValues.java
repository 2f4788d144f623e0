/*
 * Holds Android resource IDs as static int fields, three written as raw numeric IDs and three
 * copied from the generated R.dimen class; none is final, so any caller can reassign them.
 */
package app.di.module;

import app.norvator.tv.norvator.R;

public final class DimenValues {
    public static int bannerRes = 2131166009;
    public static int iconRes = 2131165377;
    public static int logoRes = 2131165546;

    // readable names the callers use, from R
    public static int default_aspect_ratio = R.dimen.default_aspect_ratio;
    public static int portrait_aspect_ratio = R.dimen.portrait_aspect_ratio;
    public static int square_aspect_ratio = R.dimen.square_aspect_ratio;
}
