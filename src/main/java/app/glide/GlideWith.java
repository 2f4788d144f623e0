package app.glide;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Entry point handing out the app's typed request managers.
 */
public final class GlideWith {

    /**
     * Returns the app's request manager for the given context.
     *
     * @see com.bumptech.glide.Glide#with(Context)
     */
    @NonNull
    public static AppRequestManager with(@NonNull Context context) {
        // Throws ClassCastException unless Glide has been set up to create AppRequestManager
        // instances.
        return (AppRequestManager) com.bumptech.glide.Glide.with(context);
    }

    /**
     * Returns the app's request manager for the given view.
     *
     * @see com.bumptech.glide.Glide#with(View)
     */
    @NonNull
    public static AppRequestManager with(@NonNull View view) {
        // Same cast and same requirement as the Context overload.
        return (AppRequestManager) com.bumptech.glide.Glide.with(view);
    }

}
