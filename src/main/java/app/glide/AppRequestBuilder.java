package app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import f6.l_2;

/**
 * Request builder whose chained calls keep returning {@link AppRequestBuilder}.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in app.glide can create one. AppRequestManager.as is the shown
     * creator.
     */
    AppRequestBuilder(@NonNull com.bumptech.glide.Glide glide, @NonNull RequestManager requestManager,
                             @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each override only narrows the return type. Generics are erased, so the cast checks the
     * class alone and carries TranscodeType over unchecked.
     */
    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> t0(boolean use) {
        return (AppRequestBuilder<TranscodeType>) super.t0(use);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> u0(
            @Nullable com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.u0(listener);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public AppRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * Not an override; it gives d() a new name that returns the subclass type. Calling d()
     * directly still yields the base class's declared type.
     */
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> crossFade() {
        return (AppRequestBuilder<TranscodeType>) super.d();
    }

    /**
     * Same pattern, wrapping e().
     */
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> crossFadeDefault() {
        return (AppRequestBuilder<TranscodeType>) super.e();
    }

    @CheckResult
    public AppRequestBuilder<TranscodeType> dontTransition() {
        return (AppRequestBuilder<TranscodeType>) super.f();
    }

    /**
     * The copy keeps this runtime class, so the cast holds.
     */
    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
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
    public AppRequestBuilder<TranscodeType> j(@NonNull h6.a_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.j(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> k() {
        return (AppRequestBuilder<TranscodeType>) super.k();
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> l() {
        return (AppRequestBuilder<TranscodeType>) super.l();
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
    public AppRequestBuilder<TranscodeType> o(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.o(drawable);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> B0(@Nullable RequestBuilder<TranscodeType> request) {
        return (AppRequestBuilder<TranscodeType>) super.B0(request);
    }

    /**
     * Not an override; it adds load(Object) on top of C0 so the result keeps the subclass type. A
     * String argument resolves to the more specific load(String) below.
     */
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.C0(model);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> p() {
        return (AppRequestBuilder<TranscodeType>) super.p();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> r(@NonNull f6.b_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.r(key);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> K0(
            @Nullable com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.K0(listener);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> L0(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.L0(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> M0(@Nullable Object model) {
        return (AppRequestBuilder<TranscodeType>) super.M0(model);
    }

    /**
     * A null url is allowed by the signature and passed through.
     */
    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable String url) {
        return (AppRequestBuilder<TranscodeType>) super.load(url);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> W() {
        return (AppRequestBuilder<TranscodeType>) super.W();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> X() {
        return (AppRequestBuilder<TranscodeType>) super.X();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> Y() {
        return (AppRequestBuilder<TranscodeType>) super.Y();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> Z() {
        return (AppRequestBuilder<TranscodeType>) super.Z();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> d0(@DrawableRes int resId) {
        return (AppRequestBuilder<TranscodeType>) super.d0(resId);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> e0(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.e0(drawable);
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
    public <Y> AppRequestBuilder<TranscodeType> set(@NonNull f6.g_2<Y> option, @NonNull Y value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> l0(@NonNull f6.e_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.l0(key);
    }

    /**
     * The 0 to 1 range is enforced only by lint, not here.
     */
    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> n0(boolean skip) {
        return (AppRequestBuilder<TranscodeType>) super.n0(skip);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> Q0(@Nullable RequestBuilder<TranscodeType> request) {
        return (AppRequestBuilder<TranscodeType>) super.Q0(request);
    }


    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> p0(@NonNull l_2<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.p0(transformation);
    }

    /**
     * Not an override; it hands the varargs array to s0 unchanged. Each call builds a generic
     * array, so javac warns of unchecked creation at the call site.
     */
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> transforms(@NonNull l_2<Bitmap>... transformations) {
        return (AppRequestBuilder<TranscodeType>) super.s0(transformations);
    }

}
