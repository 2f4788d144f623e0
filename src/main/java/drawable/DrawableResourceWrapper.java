/*
 * Concrete resource for any Drawable, built only through create, which turns a null drawable into
 * a null resource.
 */
package drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.bumptech.glide.load.engine.Resource;

final class DrawableResourceWrapper extends DrawableResource<Drawable> {
    private DrawableResourceWrapper(Drawable drawable) {
        super(drawable);
    }

    @Nullable
    static Resource<Drawable> create(@Nullable Drawable drawable) {
        return drawable != null ? new DrawableResourceWrapper(drawable) : null;
    }

    @Override // Resource
    @NonNull
    public Class<Drawable> getResourceClass() {
        // The held instance's runtime class, for example BitmapDrawable rather than Drawable.
        return (Class<Drawable>) this.drawable.getClass();
    }

    // Estimated as four bytes per pixel of the intrinsic size.
    @Override // Resource
    public int getSize() {
        // Intrinsic sizes can be -1 when unknown, so 100 by -1 gives -400, which is clamped to 1.
        return Math.max(1, this.drawable.getIntrinsicWidth() * this.drawable.getIntrinsicHeight() * 4);
    }

    @Override // Resource
    public void recycle() {
        // NOOP
    }
}
