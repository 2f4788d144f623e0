package drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import f6.h_2;
import f6.j_2;

public class DrawableDecoder implements j_2<Drawable, Drawable> {
    @Override
    public boolean a(@NonNull Drawable drawable, @NonNull h_2 options) {
        // Accepts every drawable whatever the options.
        return true;
    }

    @Override
    @Nullable
    public h6.c_2<Drawable> b(@NonNull Drawable drawable, int i, int i2, @NonNull h_2 options) {
        // Requested width and height are ignored; the drawable keeps its own size.
        return DrawableResourceWrapper.create(drawable);
    }
}
