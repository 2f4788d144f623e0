/*
 * Draws the header of a discovery feed row: a poster, a logo or a title, a description, and a
 * nested DiscoveryRowView. While scrolling, it reports to a weakly held callback whether its
 * barrier view is on screen. bindData unregisters the scroll listener and stores the callback. It
 * then calls updateImages, which registers the listener again at its end, and then fills in the
 * texts and binds the first row. The attach and detach hooks keep the listener registered only
 * while the view is attached and after a bind. On tablets the view picks banner images, sets a
 * percent width for the description and adds an extra gradient.
 */
package app.norvator.tv.norvator.tvapi.discovery

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.norvator.tv.norvator.model.discovery.DiscoveryTitleRow
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetImageSize
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.getIconAndPickQuality
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import app.ui.extensions.ViewUtils.inflate as inflateLayout
import extensions.isVisibleWithin
import app.ui.extensions.setTextOrGone
import app.ui.extensions.prepareView as setupLayout
import app.ui.extensions.updateMargins
import app.glide.GlideWith
import glide.ImageRequestFactory
import glide.applyOverlay
import app.ui.extensions.loadImage
import overlay.GradientOverlay
import theme.ColorRes2
import res.DimenRes
import app.di.ResourceIds
import app.di.ViewIds
import app.ui.DateLabelFormatter
import java.lang.ref.WeakReference

class DiscoveryTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        /**
         * Share of the width that the description gets on tablets: 0.7 in portrait, 0.5 in
         * landscape, the full width otherwise.
         */
        private const val PORTRAIT_DESCRIPTION_WIDTH = 0.7f
        private const val FULL_DESCRIPTION_WIDTH = 1.0f
        private const val LANDSCAPE_DESCRIPTION_WIDTH = 0.5f
    }

    /**
     * Held weakly so the view does not keep its owner alive; once the reference is cleared, scroll
     * events are ignored.
     */
    private var callback: WeakReference<DiscoveryTitleCallback>? = null
    private var title: TextView? = null
    private var description: TextView? = null
    private var logo: ImageView? = null
    private var poster: ImageView? = null
    private var discoveryRowView: DiscoveryRowView? = null
    private var barrier: View? = null

    init {
        inflateLayout(this, ResourceIds.discoveryTitleView, true).setupLayout()
        initViews()
    }

    /**
     * A single instance, so each remove call matches the listener that an earlier add registered.
     */
    private val onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        onScrollChanged(this)
    }

    fun bindData(
        initData: GenericDiscoveryRowData<DiscoveryTitleRow?>,
        callback: WeakReference<DiscoveryTitleCallback>,
        getFeedPos: () -> Int,
    ) {
        // updateImages adds the listener again on every bind, so removing it first keeps it
        // registered only once.
        viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener)
        this.callback = callback

        val titleRow = initData.data
        val images = titleRow?.images
        val hasTitle = !titleRow?.title.isNullOrBlank()
        updateImages(images, callback, hasTitle)
        // The title shows only when it has non-blank text and the logo is gone, as updateImages
        // left it. For example, the title "Drama" stays visible with no logo but is hidden when a
        // logo is shown.
        title?.let { view ->
            view.setTextOrGone(initData.data?.title)
            val titleIsVisible = view.visibility == View.VISIBLE
            val iconsAreNotVisible = logo?.isGone == true
            view.isVisible = titleIsVisible && iconsAreNotVisible
        }

        val orientation = resources.configuration.orientation
        // On tablets, MATCH_CONSTRAINT with a percent width and an unset end constraint sizes the
        // description by orientation.
        if (DateLabelFormatter.instance.isTablet(context)) {
            description?.layoutParams?.let { layoutParams ->
                val constraintLayoutParams = layoutParams as? LayoutParams
                val descriptionPercentWidth = when (orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> PORTRAIT_DESCRIPTION_WIDTH
                    Configuration.ORIENTATION_LANDSCAPE -> LANDSCAPE_DESCRIPTION_WIDTH
                    else -> FULL_DESCRIPTION_WIDTH
                }
                constraintLayoutParams?.apply {
                    width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                    matchConstraintPercentWidth = descriptionPercentWidth
                    endToEnd = ConstraintLayout.LayoutParams.UNSET
                }
            }
        }
        description?.let { view ->
            view.setTextOrGone(initData.data?.description?.let { discoveryRowView?.translator?.translate(it) ?: it })
        }

        // Without a firstRow the nested row is not rebound here.
        titleRow?.firstRow?.let {
            discoveryRowView?.bind(
                it,
                initData.discoveryViewModel,
                initData.fragmentViewLifecycleOwner,
                initData.itemClickListener,
                initData.removeRowCallback,
                getFeedPos,
                initData.onNavAssetCallback,
            )
        }
    }

    private fun onScrollChanged(discoveryTitleView: DiscoveryTitleView) {
        val callback = discoveryTitleView.callback?.get() ?: return
        callback.onVisibilityChanged(discoveryTitleView.barrier.isVisibleWithin(threshold = 100))
    }

    @Suppress("IfThenToSafeAccess")
    private fun updateImages(
        images: List<AssetImage>?,
        callback: WeakReference<DiscoveryTitleCallback>,
        hasTitle: Boolean,
    ) {
        val image = if (images != null) {
            // Tablets ask for a banner image and phones for a landscape one.
            val type = if (DateLabelFormatter.instance.isTablet(context)) AssetImageType.BANNER else AssetImageType.LANDSCAPE
            images.getImageAndPickQuality(type)
        } else null

        val iconImage = if (images != null) {
            images.getIconAndPickQuality(AssetImageSize.AUTOMATICALLY_RESIZABLE)
        } else null

        poster?.let { posterNullSafe ->
            if (image == null || image.url == null) {
                posterNullSafe.isGone = true
                val feedPosition = if (hasTitle || iconImage != null) {
                    posterNullSafe.resources.getDimensionPixelSize(DimenRes.barrierTopMargin)
                } else {
                    callback.get()?.feedPosition
                }
                barrier?.updateMargins(top = feedPosition)
            } else {
                posterNullSafe.isVisible = true
                loadPosterImage(posterNullSafe, image.url!!)
            }
        }

        logo?.loadImage(iconImage?.url)

        // Adding the listener last means it is registered only after bindData has stored the new
        // callback.
        viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)
    }

    private fun loadPosterImage(
        posterNullSafe: ImageView,
        url: String,
    ) {
        // The transformations run in list order: first CenterCrop, then the tablet-only vertical
        // gradient, then the two poster overlays.
        val pipelineList = ArrayList<BitmapTransformation>()
        pipelineList.add(CenterCrop())
        if (DateLabelFormatter.instance.isTablet(context)) {
            pipelineList.add(
                GradientOverlay(
                    startOffset = 0.1f,
                    endOffset = 0.5f,
                    color = ContextCompat.getColor(context, ColorRes2.tabletGradientStart),
                    scrim = ContextCompat.getColor(context, ColorRes2.gradientEnd),
                    orientation = GradientOverlay.Orientation.VERTICAL
                )
            )
        }
        pipelineList.add(GradientOverlay(startOffset = 0.9f, endOffset = 0.5f, ContextCompat.getColor(context, ColorRes2.posterGradientStart)))
        pipelineList.add(
            GradientOverlay(
                startOffset = 0.1f,
                endOffset = 0.35f,
                ContextCompat.getColor(context, ColorRes2.posterFadeStart),
                ContextCompat.getColor(context, ColorRes2.gradientEnd)
            )
        )
        // The memory cache is skipped and the disk cache is automatic; the overlay is applied with
        // a greyscale of 0.8 and tied to the barrier view.
        val request = ImageRequestFactory.instance
            .createRequest(url, GlideWith.with(context))
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .applyOverlay(greyscale = 0.8f, barrierView = barrier)
        request
            .transforms(*pipelineList.toTypedArray())
            .into(posterNullSafe)
    }

    /**
     * Called from init; it looks the children up again each time it is called.
     */
    fun initViews() {
        title = findViewById(ViewIds.discoveryTitle)
        description = findViewById(ViewIds.discoveryDescription)
        logo = findViewById(ViewIds.discoveryLogo)
        poster = findViewById(ViewIds.discoveryPoster)
        discoveryRowView = findViewById(ViewIds.discoveryRowView)
        barrier = findViewById(ViewIds.discoveryBarrier)
    }

    fun setSmallSpace(smallSpace: Boolean) {
        discoveryRowView?.addItemSpacing(smallSpace)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers only once bindData has set a callback. Removing first avoids a second
        // registration if the listener is already present.
        if (callback != null) {
            viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener)
            viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)
        }
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener)
        super.onDetachedFromWindow()
    }

    /**
     * feedPosition is the barrier's top margin when there is no poster, title or icon;
     * onVisibilityChanged gets the barrier's visibility on every scroll.
     */
    interface DiscoveryTitleCallback {
        val feedPosition: Int
        fun onVisibilityChanged(visible: Boolean)
    }
}
