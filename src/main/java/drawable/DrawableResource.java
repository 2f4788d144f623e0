package drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import z6.j_2;

public abstract class DrawableResource<T extends Drawable> implements h6.c_2<T>, h6.b_2 {
    protected final T drawable;

    public DrawableResource(T t) {
        this.drawable = (T) j_2.d(t);
    }

    // Hands out a fresh copy when the drawable can be shared through its constant state.
    @Override // h6.c_2
    @NonNull
    public final T get() {
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        // Without a constant state the same object is returned on every call, so callers share its
        // mutable state.
        return constantState == null ? this.drawable : (T) constantState.newDrawable();
    }

    @Override // h6.b_2
    public void initialize() {
        T t = this.drawable;
        // Other drawable types are left unprepared.
        if (t instanceof BitmapDrawable) {
            ((BitmapDrawable) t).getBitmap().prepareToDraw();
        } else if (t instanceof s6.c_2) {
            ((s6.c_2) t).e().prepareToDraw();
        }
    }
}
