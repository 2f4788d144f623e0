package app.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import f6.l_2;

/**
 * Request options whose chained calls keep returning {@link AppRequestOptions}.
 */
public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    private static AppRequestOptions fitCenterTransform0;
    private static AppRequestOptions centerCropTransform2;
    private static AppRequestOptions centerInsideTransform1;
    private static AppRequestOptions circleCropTransform3;
    private static AppRequestOptions noAnimation5;
    private static AppRequestOptions noTransformation4;

    /**
     * Each override here only narrows the return type. The base method returns this object or a
     * copy of the same class, so the cast holds and chained calls keep AppRequestOptions.
     */
    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions j(@NonNull h6.a_2 strategy) {
        return (AppRequestOptions) super.j(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions l() {
        return (AppRequestOptions) super.l();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions o(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.o(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions frame(@IntRange(from = 0) long frameTimeMicros) {
        return (AppRequestOptions) super.frame(frameTimeMicros);
    }

    @NonNull
    @Override
    public AppRequestOptions W() {
        return (AppRequestOptions) super.W();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions X() {
        return (AppRequestOptions) super.X();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions Y() {
        return (AppRequestOptions) super.Y();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions Z() {
        return (AppRequestOptions) super.Z();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions d0(@DrawableRes int resId) {
        return (AppRequestOptions) super.d0(resId);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions e0(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.e0(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> AppRequestOptions set(@NonNull f6.g_2<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions l0(@NonNull f6.e_2 key) {
        return (AppRequestOptions) super.l0(key);
    }

    /**
     * The 0 to 1 range is a lint hint; any float reaches the base method.
     */
    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions n0(boolean skip) {
        return (AppRequestOptions) super.n0(skip);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions p0(@NonNull l_2<Bitmap> transformation) {
        return (AppRequestOptions) super.p0(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions t0(boolean use) {
        return (AppRequestOptions) super.t0(use);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Merges the settings of any BaseRequestOptions subclass into these options, while the
        // result stays typed as AppRequestOptions.
        return (AppRequestOptions) super.apply(options);
    }

    @NonNull
    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    /**
     * The copy has the same runtime class as this object, so the cast holds.
     */
    @CheckResult
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

}
