/*
 * Base Glide resource holding a non-null drawable: get returns a new drawable from its constant
 * state when there is one, else the held instance, and initialize prepares the bitmap behind a
 * BitmapDrawable or a GIF's first frame for drawing.
 */
package drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {
    protected final T drawable;

    public DrawableResource(T t) {
        // checkNotNull throws on null, so drawable is never null afterwards.
        this.drawable = Preconditions.checkNotNull(t);
    }

    // Hands out a fresh copy when the drawable can be shared through its constant state.
    @Override // Resource
    @NonNull
    public final T get() {
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        // With no constant state, every caller gets the same instance and shares its state.
        return constantState == null ? this.drawable : (T) constantState.newDrawable();
    }

    @Override // Initializable
    public void initialize() {
        T t = this.drawable;
        // Other drawable types need no preparation.
        if (t instanceof BitmapDrawable) {
            ((BitmapDrawable) t).getBitmap().prepareToDraw();
        } else if (t instanceof GifDrawable) {
            ((GifDrawable) t).getFirstFrame().prepareToDraw();
        }
    }
}
