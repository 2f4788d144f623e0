/*
 * Loads images with Picasso into views. It also keeps process-wide bitmaps for the login
 * background, the logo and the event preview placeholder. initCache fetches those three bitmaps in
 * parallel through shared FetchingCallback targets, each of which passes a Picasso result on to an
 * RxJava emitter, and stores them in static fields. resetCache clears those fields first and runs
 * a callback when the fetch ends. The show and load methods read these fields first and otherwise
 * fall back to a network request with placeholders, while Base64 PNG channel logos are decoded
 * locally and scrub thumbnails go through a separate, lazily built Picasso instance with tagged
 * requests.
 */
package com.selsatia.golive.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.selsatia.golive.App;
import com.selsatia.golive.R;
import com.selsatia.golive.data.Settings;
import com.selsatia.golive.loader.ScrubLoader;
import com.selsatia.golive.model.Thumb;
import com.selsatia.golive.utils.Log;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ImageDownloadManager {

    private static final String TAG = ImageDownloadManager.class.getSimpleName();

    /**
     * Prefix that marks a channel logo value as inline PNG data; isBase64ImageContent tests for
     * it, and showBase64Image strips exactly its length before decoding.
     */
    private static final String CONTENT_BASE64_START = "data:image/png;base64,";
    /**
     * Every scrub thumbnail request carries this tag, so cancelThumbRequests can cancel all of
     * them with one call on the thumbs Picasso instance.
     */
    private static final String SCRUB_TAG = "scrub";

    /**
     * Cached bitmaps filled by initCache or loadPlaceholderPreview and read by the show and load
     * methods; null means not fetched yet, and those methods then fall back to the network.
     */
    private static Bitmap logo;
    private static Bitmap background;
    private static Bitmap placeholderPreview;
    /**
     * Resized copy of placeholderPreview, built on first use by the sized loadRemotePlaceholder
     * and cleared whenever placeholderPreview is replaced, so it never shows an older preview.
     */
    private static Bitmap transformedPlaceholderPreview;

    /**
     * One long-lived target per cached image. Because they are static they stay strongly reachable
     * while Picasso loads into them, and each holds the emitter of the latest fetch for its image.
     */
    private static FetchingCallback bkgFetching = new FetchingCallback();
    private static FetchingCallback logoFetching = new FetchingCallback();
    private static FetchingCallback previewFetching = new FetchingCallback();

    /**
     * Separate Picasso instance used only for scrub thumbnails, created on first use by
     * getPicassoForThumbs.
     */
    private static Picasso picassoForThumbs;

    /**
     * Throws so the class cannot be instantiated, even through reflection; every member is static.
     */
    private ImageDownloadManager() {
        throw new IllegalAccessError("Utility class");
    }

    /**
     * True only for non-null values that begin with the PNG data URI prefix; data URIs for other
     * image types are not recognised.
     */
    private static boolean isBase64ImageContent(String content) {
        return content != null && content.startsWith(CONTENT_BASE64_START);
    }

    /**
     * Decodes the Base64 payload after the prefix and sets it on the view. If decoding throws, the
     * array stays empty, decodeByteArray returns null and the view keeps its current image.
     */
    private static void showBase64Image(String content, ImageView imageView) {
        byte[] imageAsBytes = new byte[0];
        try {
            imageAsBytes = Base64.decode(content.substring(CONTENT_BASE64_START.length()), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "#showBase64Image() -> Error while Base64 decode, e: ", e);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Main Picasso loader for regular images. A placeholder or error id of 0 or less means the
     * view's current drawable is reused, so a reload does not flash a default image. An invalid
     * URL shows the placeholder, or keeps the current drawable, without making any request.
     * skipMemoryCache bypasses both reads from and writes to Picasso's memory cache.
     */
    private static void showImage(Context context, final ImageView imageView, int placeHolderResId, int errorResId, String url, boolean skipMemoryCache, Transformation transformation) {
        Log.d(TAG, "#showImage(..) url = " + url);
        if (context == null || imageView == null) {
            Log.w(TAG, "#showImage(..) failed: (imageView||context) == null");
            return;
        }
        if (!URLUtil.isValidUrl(url)) {
            Log.w(TAG, "#showImage(..) failed: url is invalid");
            // Example: with placeHolderResId 0 this resolves to the view's own drawable, so
            // setting it back leaves the image unchanged.
            Drawable placeHolderDrawble = placeHolderResId > 0 ? ContextCompat.getDrawable(context, placeHolderResId) : imageView.getDrawable();
            imageView.setImageDrawable(placeHolderDrawble);
            return;
        }
        RequestCreator iamgeRequestCreator = Picasso.get().load(url);
        if (transformation != null) {
            iamgeRequestCreator.transform(transformation);
        }
        if (placeHolderResId > 0) {
            iamgeRequestCreator.placeholder(placeHolderResId);
        } else {
            /*if placeHolder = 0 - use current image (don't show image default idle)*/
            final Drawable curDrawble = imageView.getDrawable();
            // If the view is empty too, no placeholder is set and Picasso shows nothing while
            // loading.
            if (curDrawble != null) {
                iamgeRequestCreator.placeholder(curDrawble);
            }
        }

        if (errorResId > 0) {
            iamgeRequestCreator.error(errorResId);
        } else {
            /*if errorResId = 0 - use current image (don't show image default idle)*/
            if (imageView.getDrawable() != null) {
                iamgeRequestCreator.error(imageView.getDrawable());
            }
        }

        if (skipMemoryCache) {
            iamgeRequestCreator
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        iamgeRequestCreator
                .into(imageView);
    }

    /**
     * Unlike showImage, an invalid URL returns without touching the view. The placeholder is
     * always applied, so callers must pass a real resource id.
     */
    private static void loadBackgroundImage(ImageView imageView, String url, int placeHolderResId, boolean skipMemoryCache) {
        Log.d(TAG, "#loadBackgroundImage(..) url = " + url);
        if (!URLUtil.isValidUrl(url)) {
            Log.w(TAG, "#loadBackgroundImage(..) failed: url is invalid");
            return;
        }
        RequestCreator imageRequestCreator = Picasso.get()
                .load(url)
                .placeholder(placeHolderResId);
        if (skipMemoryCache) {
            imageRequestCreator
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        imageRequestCreator
                .into(imageView);
    }

    /**
     * Clears every cached bitmap before refetching, so until the fetch finishes the show and load
     * methods fall back to network requests. The runnable runs once on completion and on error
     * alike, so callers cannot tell whether the cache was refilled.
     */
    public static void resetCache(String bgUrl, String logoUrl, String previewUrl, Runnable runnable) {

        background = null;
        logo = null;
        placeholderPreview = null;
        transformedPlaceholderPreview = null;

        // initCache subscribes and emits on the main thread, so the runnable also runs there.
        initCache(bgUrl, logoUrl, previewUrl).subscribe(new CompletableObserver() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onComplete() {
                disposable.dispose();
                runnable.run();
            }

            @Override
            public void onError(Throwable e) {
                disposable.dispose();
                runnable.run();
            }
        });
    }

    /**
     * Nothing is fetched until the returned Completable is subscribed. mergeArray ends with an
     * error as soon as any one source fails, so a single empty or failing URL fails the whole
     * Completable; bitmaps already stored stay cached.
     */
    public static Completable initCache(String mainUrl, String logoUrl, String previewUrl) {

        Observable<Bitmap> mainObservable = Observable.<Bitmap>create(emitter -> fetchImage(mainUrl, bkgFetching, emitter))
                .flatMap(bitmap -> {
                    background = bitmap;
                    return Observable.just(bitmap);
                });

        Observable<Bitmap> logoObservable = Observable.<Bitmap>create(emitter -> fetchImage(logoUrl, logoFetching, emitter))
                .flatMap(bitmap -> {
                    logo = bitmap;
                    return Observable.just(bitmap);
                });

        Observable<Bitmap> previewObservable = Observable.<Bitmap>create(emitter -> fetchImage(previewUrl, previewFetching, emitter))
                .flatMap(bitmap -> {
                    // Goes through initPlaceholderPreview so the stale resized copy is dropped as
                    // well.
                    initPlaceholderPreview(bitmap);
                    return Observable.just(bitmap);
                });

        // Subscribing on the main thread keeps Picasso's into() calls on that thread, as Picasso
        // requires. ignoreElements drops the bitmaps and passes on only completion or error.
        return Observable.mergeArray(mainObservable, logoObservable, previewObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .ignoreElements();
    }

    /**
     * An empty or null URL fails the emitter at once without a request. Otherwise the callback
     * gets the emitter before the load starts, because Picasso can deliver a memory-cache hit
     * synchronously inside into().
     */
    private static void fetchImage(String url, FetchingCallback callback, ObservableEmitter<Bitmap> emitter) {
        if (TextUtils.isEmpty(url)) {
            emitter.onError(new IllegalStateException("Empty URL for image"));
            return;
        }
        callback.setEmitter(emitter);
        Picasso.get().load(url).into(callback);
    }

    /**
     * Every change to placeholderPreview goes through here, so the resized copy is rebuilt for the
     * new bitmap.
     */
    private static void initPlaceholderPreview(Bitmap tempBitmap) {
        placeholderPreview = tempBitmap;
        transformedPlaceholderPreview = null;
    }

    /**
     * Only caches the preview and does not show it; it appears on the next showPreview or
     * loadRemotePlaceholder call. Picasso holds targets weakly, so the view tag is what keeps this
     * anonymous target alive, and the tag is cleared on success or failure.
     */
    private static void loadPlaceholderPreview(String url, View holder) {

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap tempBitmap, Picasso.LoadedFrom from) {
                initPlaceholderPreview(tempBitmap);
                holder.setTag(null);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                holder.setTag(null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Keep a strong reference to the target while loading
        holder.setTag(target);
        Picasso.get().load(url).into(target);
    }

    /**
     * Loads through Picasso with the given transformation every time; the static logo bitmap is
     * neither read nor written here.
     */
    public static void showLogo(String logoUrl, ImageView imageView, Transformation transformation) {
        Picasso.get()
                .load(logoUrl)
                .transform(transformation)
                .into(imageView);
    }

    /**
     * If the logo is cached, it is set on every view at once. Otherwise a single Picasso load
     * fills all the views, the first view's tag keeps the target reachable until the load ends,
     * and the loaded bitmap is not stored in the logo field.
     */
    public static void showLogo(String logoUrl, ImageView... views) {

        final ImageView[] imageViews = views;

        if (logo != null) {
            for (ImageView view : imageViews) {
                view.setImageBitmap(logo);
            }
            return;
        }

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap tempBitmap, Picasso.LoadedFrom from) {
                for (ImageView view : imageViews) {
                    view.setImageBitmap(tempBitmap);
                }
                views[0].setTag(null);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                views[0].setTag(null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        views[0].setTag(target);
        Picasso.get().load(logoUrl).into(target);
    }

    /**
     * Warms Picasso's caches for a logo URL without showing it. Base64 logos need no download, and
     * a null context or an invalid URL is logged and skipped. The context is only checked, never
     * used.
     */
    public static void preloadChannelLogo(final Context context, String channelLogoUrl) {
        if (isBase64ImageContent(channelLogoUrl)) {
            return;
        }
        if (context == null || !URLUtil.isValidUrl(channelLogoUrl)) {
            Log.w(TAG, "showImage(..) failed: context == null OR url is invalid");
            return;
        }

        Picasso.get()
                .load(channelLogoUrl)
                .fetch();
    }

    /**
     * The transformation is part of the request, so the cached result matches a later load that
     * uses a transformation with the same key.
     */
    public static void preloadChannelLogo(final Context context, String channelLogoUrl, Transformation transformation) {
        if (isBase64ImageContent(channelLogoUrl)) {
            return;
        }
        if (context == null || !URLUtil.isValidUrl(channelLogoUrl)) {
            Log.w(TAG, "showImage(..) failed: context == null OR url is invalid");
            return;
        }

        Picasso.get()
                .load(channelLogoUrl)
                .transform(transformation)
                .fetch();
    }

    /**
     * Base64 logos are decoded inline. URLs go through showImage with the login logo as both
     * placeholder and error image, scaled down to the view's width.
     */
    public static void showChannelLogo(final Context context, final ImageView imageView, String channelLogoUrl) {
        if (isBase64ImageContent(channelLogoUrl)) {
            showBase64Image(channelLogoUrl, imageView);
        } else {
            // getWidth() is 0 before layout; in that case ImageSizeTransformation leaves the
            // bitmap at its decoded size.
            showImage(context, imageView, R.drawable.ic_login_logo, R.drawable.ic_login_logo, channelLogoUrl, false, new ImageSizeTransformation(imageView.getWidth()));
        }
    }

    public static void showChannelLogoWithTransparent(final Context context, final ImageView imageView, String channelLogoUrl) {
        if (isBase64ImageContent(channelLogoUrl)) {
            showBase64Image(channelLogoUrl, imageView);
        } else {
            // Transparent placeholder and error image, so nothing is drawn while loading or after
            // a failure.
            showImage(context, imageView, android.R.color.transparent, android.R.color.transparent, channelLogoUrl, false, new ImageSizeTransformation(imageView.getWidth()));
        }
    }

    /**
     * Shows the cached preview at once. When none is cached, it starts caching it from the remote
     * settings URL and paints the preview colour for live items. It then always requests the
     * channel image with ids of 0, so whatever was just set serves as placeholder and error image.
     */
    public static void showPreview(Context context, ImageView imageView, String channelLogoUrl, boolean isLive) {
        if (placeholderPreview != null) {
            imageView.setImageBitmap(placeholderPreview);
        } else {
            String urlLiveImg = Settings.getInstance(context).getRemoteResources().getEventPreviewImageUrl();
            if (!TextUtils.isEmpty(urlLiveImg)) {
                loadPlaceholderPreview(urlLiveImg, imageView);
            }
            if (isLive) {
                imageView.setImageResource(R.color.program_preview_color);
            }
        }
        showImage(context, imageView, 0, 0, channelLogoUrl, false, new ImageSizeTransformation(imageView.getWidth()));
    }

    /**
     * placeholderId is also the error image. VodCoverTransformation(width) treats width as the
     * target height and derives the width from the aspect ratio.
     */
    public static void showVodCover(Context context, ImageView imageView, String channelLogoUrl, int width, int placeholderId) {
        showImage(context, imageView, placeholderId, placeholderId, channelLogoUrl, false, new VodCoverTransformation(width));
    }

    /**
     * The cached preview wins. Otherwise the remote event preview URL is loaded with the vertical
     * placeholder as both placeholder and error image.
     */
    public static void loadRemotePlaceholder(ImageView imageView, Settings.RemoteResources resources) {
        if (placeholderPreview != null) {
            imageView.setImageBitmap(placeholderPreview);
        } else {
            showImage(imageView.getContext(), imageView,
                    R.drawable.placeholder_preview_vertical, R.drawable.placeholder_preview_vertical,
                    resources.getEventPreviewImageUrl(), false, null);
        }
    }

    /**
     * The cached preview is resized to width x height once and then reused. On a cache miss, the
     * remote image is loaded with the same resize applied by Picasso.
     */
    public static void loadRemotePlaceholder(ImageView imageView, int width, int height, Settings.RemoteResources resources) {
        if (placeholderPreview != null) {
            if (transformedPlaceholderPreview == null) {
                /*resize image*/
                VodCoverTransformation resizeImageTransform = new VodCoverTransformation(width, height);
                // A mutable copy is transformed because VodCoverTransformation recycles its input
                // when the size changes, which would otherwise destroy the cached
                // placeholderPreview.
                transformedPlaceholderPreview = resizeImageTransform.transform(placeholderPreview.copy(placeholderPreview.getConfig(), true));
            }
            // Loading a null path makes Picasso cancel any pending request for this view and show
            // the placeholder, here the resized bitmap.
            Picasso.get()
                    .load((String) null)
                    .placeholder(new BitmapDrawable(imageView.getResources(), transformedPlaceholderPreview))
                    .into(imageView);
        } else {

            showImage(imageView.getContext(), imageView,
                    R.drawable.placeholder_preview_vertical, R.drawable.placeholder_preview_vertical,
                    resources.getEventPreviewImageUrl(), false, new VodCoverTransformation(width, height));
        }
    }

    /**
     * Uses the cached background first, else loads the configured URL with back_login as
     * placeholder; an invalid URL leaves the view as it is.
     */
    public static void loadBackground(ImageView imageView, Settings.RemoteResources resources) {

        if (background != null) {
            imageView.setImageBitmap(background);
        } else {
            loadBackgroundImage(imageView, resources.getBackground(), R.drawable.back_login, false);
        }
    }

    /**
     * Lazy creation guarded by the class lock. The Builder gives this instance its own caches and
     * request queue, separate from Picasso.get().
     */
    private static Picasso getPicassoForThumbs() {
        if (picassoForThumbs == null) {
            synchronized (ImageDownloadManager.class) {
                if (picassoForThumbs == null) {
                    picassoForThumbs = new Picasso.Builder(App.getContext()).build();
                }
            }
        }
        return picassoForThumbs;
    }

    /**
     * Like showImage, but on the thumbs instance and with no resource placeholders. The current
     * drawable serves as placeholder and error image so scrubbing does not flicker, and an invalid
     * URL leaves the view unchanged.
     */
    private static void showThumbImage(Context context, ImageView imageView, String url, Transformation transformation, Callback callback, Object tag) {
        Log.d(TAG, "#showThumbImage(..) url = " + url);
        if (context == null || imageView == null) {
            Log.w(TAG, "#showThumbImage(..) failed: (imageView||context) == null");
            return;
        }
        if (!URLUtil.isValidUrl(url)) {
            Log.w(TAG, "#showThumbImage(..) failed: url is invalid");
            return;
        }
        RequestCreator iamgeRequestCreator = getPicassoForThumbs().load(url);
        if (tag != null) {
            iamgeRequestCreator.tag(tag);
        }
        if (transformation != null) {
            iamgeRequestCreator.transform(transformation);
        }

        Drawable curDrawble = imageView.getDrawable();
        if (curDrawble != null) {
            iamgeRequestCreator.placeholder(curDrawble);
        }
        if (curDrawble != null) {
            iamgeRequestCreator.error(curDrawble);
        }
        if (callback == null) {
            iamgeRequestCreator
                    .into(imageView);
        } else {
            iamgeRequestCreator
                    .into(imageView, callback);
        }
    }

    /**
     * Non-zoom thumbnails record their time on the view and load scaled to the layout width. Zoom
     * thumbnails turn black first, so showThumbImage reuses black as placeholder and error image;
     * only ZOOM_CENTER records the time, and a failed zoom load ends on black.
     */
    public static void showThumb(Context context, ImageView imageView, Thumb thumb, ScrubLoader.ScrubType type) {

        if (!type.isZoom()) {
            imageView.setTag(R.id.image_view_thumb_time, thumb.getTime());

            ImageDownloadManager.showThumbImage(
                    context,
                    imageView,
                    thumb.url,
                    new ImageSizeTransformation(imageView.getLayoutParams().width),
                    null,
                    SCRUB_TAG);
        } else {
            if (type == ScrubLoader.ScrubType.ZOOM_CENTER) {
                imageView.setTag(R.id.image_view_thumb_time, thumb.getTime());
                showLoadingAnimation(imageView);
            } else {
                imageView.setImageResource(android.R.color.black);
            }

            Callback callback = new Callback() {
                @Override
                public void onSuccess() {
                    clearLoadingAnimation(imageView);
                }

                @Override
                public void onError(Exception e) {
                    clearLoadingAnimation(imageView);
                    imageView.setImageResource(android.R.color.black);
                }
            };

            ImageDownloadManager.showThumbImage(
                    context,
                    imageView,
                    thumb.url,
                    new ImageSizeTransformation(imageView.getWidth()),
                    callback,
                    SCRUB_TAG
            );
        }

    }

    /**
     * Cancels every pending scrub thumbnail, since all of them carry SCRUB_TAG.
     */
    public static void cancelThumbRequests() {
        getPicassoForThumbs().cancelTag(SCRUB_TAG);
    }

    /**
     * Only paints the view black; in showThumb this black becomes the placeholder and error
     * drawable for zoom thumbnails.
     */
    public static void showLoadingAnimation(ImageView imageView) {
        imageView.setImageResource(android.R.color.black);
    }

    public static void clearLoadingAnimation(ImageView imageView) {
    }

    /**
     * Passes a Picasso Target result on to an RxJava emitter. Success emits the bitmap and then
     * completes. Failure signals an error only while the subscriber is still attached, because
     * RxJava routes errors from a disposed emitter to its global error handler.
     */
    private static class FetchingCallback implements Target {

        /**
         * Replaced on each fetchImage call, so it points at the most recent subscriber for this
         * image.
         */
        private ObservableEmitter<Bitmap> emitter;

        private void setEmitter(ObservableEmitter<Bitmap> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            emitter.onNext(bitmap);
            emitter.onComplete();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
