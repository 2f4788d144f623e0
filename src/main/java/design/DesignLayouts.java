package design;

import app.norvator.tv.norvator.R;

/**
 * Layouts from R. Non-final, so each read sees the current value.
 */
public final class DesignLayouts {
    public static int circularImageView = R.layout.circular_image_view;
}
