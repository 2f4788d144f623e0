/*
 * Wraps Glide's RequestBuilder so that the overridden option calls hand back this subclass instead
 * of the base type, which lets a chain keep using members declared only here. Each method
 * delegates to a base method and casts the result. Most delegate to the base method of the same
 * name; crossFade, crossFadeDefault and dontTransition delegate to differently named ones. No
 * state of its own is added. AppRequestManager creates instances through as(), and the transcode
 * type chosen there is carried through every call.
 */
package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Request builder whose chained calls keep returning {@link AppRequestBuilder}.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so instances come from code in app.glide such as AppRequestManager.as();
     * the four arguments go straight to the base constructor.
     */
    AppRequestBuilder(@NonNull com.bumptech.glide.Glide glide, @NonNull RequestManager requestManager,
                             @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean use) {
        // Like every cast in this class, this holds because the base method returns this builder
        // or a copy of it, and either way the runtime class stays AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(use);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> addListener(
            @Nullable com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        // Adds to any listeners already set, unlike listener(), which replaces them.
        return (AppRequestBuilder<TranscodeType>) super.addListener(listener);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Copies the given options onto this builder's own; whatever options sets takes precedence
        // over the earlier value.
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * Not an override; it gives centerCrop() a new name that returns the subclass type. Calling centerCrop()
     * directly still yields the base class's declared type.
     */
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> crossFade() {
        return (AppRequestBuilder<TranscodeType>) super.centerCrop();
    }

    /**
     * Same pattern, wrapping centerInside().
     */
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> crossFadeDefault() {
        return (AppRequestBuilder<TranscodeType>) super.centerInside();
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> dontTransition() {
        // Sets a transition that does nothing, so the loaded resource replaces the placeholder at
        // once instead of animating in.
        return (AppRequestBuilder<TranscodeType>) super.transition(GenericTransitionOptions.<TranscodeType>withNoTransition());
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // The copy can be changed without touching this builder, so one configured builder can
        // serve as a template for several loads.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> dontAnimate() {
        return (AppRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> dontTransform() {
        // Removes any transformation set earlier on this builder, including the one added by
        // crossFade() or crossFadeDefault().
        return (AppRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> error(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> request) {
        // The given request runs only if the main load fails, and its result is shown in place of
        // the main one.
        return (AppRequestBuilder<TranscodeType>) super.error(request);
    }

    /**
     * It overrides load(Object) so the result keeps the subclass type. A
     * String argument resolves to the more specific load(String) below.
     */
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> fitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> format(@NonNull DecodeFormat key) {
        return (AppRequestBuilder<TranscodeType>) super.format(key);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> listener(
            @Nullable com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> error(@Nullable Object model) {
        // Builds the fallback request from a model instead of from a ready builder.
        return (AppRequestBuilder<TranscodeType>) super.error(model);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable String url) {
        return (AppRequestBuilder<TranscodeType>) super.load(url);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> lock() {
        // Marks the builder as finished; Glide rejects later option changes on a locked builder
        // unless they go through a clone.
        return (AppRequestBuilder<TranscodeType>) super.lock();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        // Fixes the decode size in pixels instead of taking it from the target view; for example,
        // override(200, 100) loads at 200 by 100 whatever the view measures.
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> placeholder(@DrawableRes int resId) {
        // Shown while loading; this form takes a resource id, and the Drawable form below takes a
        // ready drawable.
        return (AppRequestBuilder<TranscodeType>) super.placeholder(resId);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> priority(@NonNull com.bumptech.glide.Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        // The shared type Y makes the compiler reject a value that does not match the option's
        // type.
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> signature(@NonNull Key key) {
        // The key becomes part of the cache key, so changing it makes the load miss entries cached
        // under the old key.
        return (AppRequestBuilder<TranscodeType>) super.signature(key);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        // The annotation limits the factor to 0..1; for example, 0.5 on a 400 by 200 target loads
        // at 200 by 100.
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> request) {
        // The given request loads alongside the main one, and its result shows until the main load
        // finishes.
        return (AppRequestBuilder<TranscodeType>) super.thumbnail(request);
    }


    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        // The transformations are applied one after another in the order given, and together they
        // replace any set before.
        return (AppRequestBuilder<TranscodeType>) super.transforms(transformations);
    }

}
