/*
 * Subclasses Glide's RequestManager so that requests start as AppRequestBuilder and stored default
 * options are AppRequestOptions. Builders are constructed in as(); asBitmap, asDrawable and the
 * load overloads reach it through the base class, which is why their casts hold.
 */
package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Request manager that hands out {@link AppRequestBuilder} instances and applies {@link AppRequestOptions}.
 */
public class AppRequestManager extends RequestManager {

    public AppRequestManager(@NonNull com.bumptech.glide.Glide glide, @NonNull Lifecycle lifecycle,
                             @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /** Plain request options are wrapped so they are always applied as {@link AppRequestOptions}. */
    @Override
    protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // apply copies the plain options' settings into a fresh AppRequestOptions, so whatever
            // reaches super.setRequestOptions is always that class.
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
        }
    }

    @NonNull
    @Override
    public AppRequestManager addDefaultRequestListener(com.bumptech.glide.request.RequestListener<Object> requestListener) {
        // Registers a listener for the requests this manager starts; the cast holds because the
        // base returns this manager.
        return (AppRequestManager) super.addDefaultRequestListener(requestListener);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Passes this manager to the builder, so requests started from it are tied to this manager
        // and its lifecycle.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        // The base method calls as(Bitmap.class) and adds bitmap decoding, so the builder it
        // returns comes from the override above.
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @CheckResult
    @Override
    public AppRequestBuilder<Drawable> load(@Nullable Drawable model) {
        return (AppRequestBuilder<Drawable>) super.load(model);
    }

    @CheckResult
    @Override
    public AppRequestBuilder<Drawable> load(@Nullable Object model) {
        // The base load goes through asDrawable(), so every load overload yields a Drawable
        // builder; a String argument picks load(String) instead of this one.
        return (AppRequestBuilder<Drawable>) super.load(model);
    }

    @CheckResult
    @Override
    public AppRequestBuilder<Drawable> load(@Nullable String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

}
