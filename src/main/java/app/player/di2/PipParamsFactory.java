/*
 * Returns a new, empty PictureInPictureParams.Builder on each call, for the caller to configure
 * and build.
 */
package app.player.di2;

import android.app.PictureInPictureParams;

public final class PipParamsFactory {
    public static PictureInPictureParams.Builder newPipBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
