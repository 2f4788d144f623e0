package common;

import app.norvator.tv.norvator.R;

/**
 * View ids from R. Non-final, so each read sees the current value.
 */
public final class CommonViewIds {
    public static int timeLabel = R.id.timeLabel;
}
