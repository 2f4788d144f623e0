package res;

import app.norvator.tv.norvator.R;

/**
 * View ids from R. Non-final, so each read sees the current value.
 */
public final class Ids {
    public static int closeButton = R.id.closeButton;
    public static int recyclerView = R.id.recyclerView;
    public static int title = R.id.title;
}
