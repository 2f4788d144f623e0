package app.assets

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.MarkersController
import app.di.ViewIds
import app.di.core.AssetDataCollector
import app.di.core.ScreenMetrics
import app.di.module.DimenValues
import app.norvator.tv.norvator.ds.liveThumbnail
import app.norvator.tv.norvator.ds.needsLiveBadge
import app.di3.Translator
import app.glide.applyScaleAndPadding
import app.ui.extensions.loadImage
import app.glide.loadUrl
import app.helpers.bindScopeToView
import app.images.PlaceholderType
import listitems.BaseViewHolder
import listitems.ImageItem
import app.di.factory.resolveAssetImageUrl
import app.shading.ShadeTransformation
import app.showmore.ShowMoreTransformation
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.tvapi.AspectRatioCardLayout
import app.norvator.tv.norvator.common.ui.tvapi.ItemSpacesDecoration
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.AssetOverlayHorizontalPosition
import app.norvator.tv.norvator.model.tvapi.AssetOverlayVerticalPosition
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.tvapi.ComponentFragment.ListMode
import app.norvator.tv.norvator.tvapi.library.collection.NavAssetViewHolder
import app.transform.CombinedTransformation
import app.ui.extensions.applyOverlayLayout
import app.ui.extensions.applyOverlayPosition
import app.ui.extensions.inflate
import app.ui.extensions.loadPlaceholder
import app.ui.extensions.setHeight
import app.ui.extensions.setWidth
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import res.DimenRes
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.norvator.norvator_components.FontImageView
import util.getBrandColor

/**
 * Base class for asset holders that work with [ListMode].
 *
 * [parent] can influence logic while inflating layout.
 */
abstract class AssetViewHolder(
        private val parent: ViewGroup,
        layoutRes: Int,
        private val adapterType: AdapterType
) : BaseViewHolder<ShortAsset, NavCallback>(parent.inflate(layoutRes)) {

    @Inject
    lateinit var translator: Translator
    @Inject
    lateinit var scope: CoroutineScope
    @Inject
    lateinit var assetDataCollector: AssetDataCollector
    @Inject
    lateinit var markersController: MarkersController

    /**
     * Each view is null when the inflated layout has no view with that id.
     */
    protected val ownerIcon: ImageView? = itemView.findViewById(ViewIds.owner_icon)
    protected val selectView: View? = itemView.findViewById(ViewIds.select_view)
    protected val checkableIcon: FontImageView? = itemView.findViewById(ViewIds.checkable_icon)
    protected val mainImage: AppCompatImageView? = itemView.findViewById(ViewIds.main_image)



    /**
     * Resolved once per holder. It is null when there is no brand color, and updateCheckState then
     * uses red.
     */
    private val brandColor: Int? = context.getBrandColor()?.let { ContextCompat.getColor(context, it) }


    private val overlayDefWidth: Int

    private val overlayDefHeight: Int

    /**
     * Dimensions are read before injection. Injection must finish before any lateinit field below
     * is used, or access throws.
     */
    init {
        overlayDefWidth = itemView.context.resources.getDimensionPixelSize(DimenRes.overlay_default_width)
        overlayDefHeight = itemView.context.resources.getDimensionPixelSize(DimenRes.overlay_default_height)
        ExApplication.appComponent.injectViewHolder(this)
    }


    // Owner
    /**
     * Display channel's or owner logo near image.
     * If [assetImage] is not provided, the first overlay of [shortAsset] is resolved and shown near [mainImage].
     */
    fun setOverlay(shortAsset: ShortAsset, shouldHide: Boolean = false, assetImage: AssetImage? = null) {
        val owner = ownerIcon ?: return
        // Hidden first so a recycled holder never keeps the previous item's icon; the early
        // returns leave it gone.
        owner.visibility = View.GONE
        if (shouldHide) return
        if (assetImage != null) {
            // An explicit image is shown right away, without repositioning or async resolution.
            owner.loadUrl(assetImage.url)
            owner.visibility = View.VISIBLE
        } else {
            // Null when the asset has no overlays; it is still passed on to resolution.
            val overlay = shortAsset.overlays.firstOrNull()
            // ShortNav skips positioning and keeps whatever layout the icon already has.
            if (shortAsset !is ShortNav) {
                val (defaultHorizontalPosition, defaultVerticalPosition) =
                    if (shortAsset is ShortChannel) AssetOverlayHorizontalPosition.MIDDLE to AssetOverlayVerticalPosition.MIDDLE
                    else AssetOverlayHorizontalPosition.LEFT to AssetOverlayVerticalPosition.BOTTOM

                owner.applyOverlayLayout(defaultHorizontalPosition, defaultVerticalPosition, mainImage)
                // Throws if the layout has no main image while an owner icon is present.
                owner.applyOverlayPosition(defaultVerticalPosition, defaultHorizontalPosition, mainImage!!, overlayDefWidth, overlayDefHeight)
            }
            // Reset because a reused holder may carry an earlier offset.
            owner.translationY = 0f
            // The overlay image URL is resolved asynchronously
            owner.bindScopeToView().launch {
                val resolvedUrl = resolveAssetImageUrl(overlay, assetDataCollector, shortAsset)
                owner.loadUrl(resolvedUrl)
                // Channels always end hidden even with a URL; null or blank URLs are hidden too.
                owner.visibility = if (resolvedUrl.isNullOrBlank() || shortAsset is ShortChannel) View.GONE else View.VISIBLE
            }
        }

    }

    /**
     * Set width and height directly.
     */
    fun refreshLayout() {
        // Grid adapters are never resized here.
        if (adapterType == AdapterType.GRID) return

        // Always null, so every width falls back to adapterDefaultWidth.
        val adapterWidth = null
        applyItemWidths(adapterType, adapterWidth)
        val itemWidth = computeItemWidth()

        // -1 means the parent is not a RecyclerView with a GridLayoutManager, so the height is
        // left as is.
        if (itemWidth != -1)
            updateLayoutHeight(itemWidth)
    }

    /**
     * Updates width and height of the item holder.
     */
    private fun applyItemWidths(adapterType: AdapterType, width: Int?) {
        itemView.findViewById<View>(ViewIds.asset_container)?.setWidth(adapterType, width ?: adapterDefaultWidth)
        itemView.findViewById<View>(ViewIds.asset_card)?.setWidth(adapterType, width ?: adapterDefaultWidth)

        itemView.findViewById<View>(ViewIds.asset_layout)?.setWidth(adapterType, width ?: adapterDefaultWidth)
        val productFragmentView = itemView.findViewById<View>(ViewIds.aspect_ratio_card)
        productFragmentView?.setWidth(adapterType, width ?: adapterDefaultWidth)
        val assetImage = itemView.findViewById<View>(ViewIds.asset_image)
        if (assetImage != null) {
            // Throws if asset_image exists but main_image does not. Height falls back to
            // WRAP_CONTENT when the ImageItem gives none.
            mainImage!!.setHeight(adapterType, width ?: adapterDefaultWidth, adapterHeight ?: ViewGroup.LayoutParams.WRAP_CONTENT)
            // The item is wider than its image by item_extra_width.
            itemView.setWidth(adapterType, (width ?: adapterDefaultWidth) + itemView.context.resources.getDimensionPixelSize(
                DimenRes.item_extra_width))
        }
    }

    /**
     * Updates the height of the item holder.
     */
    private fun updateLayoutHeight(recommendedHeight: Int) {
        val layout = itemView.findViewById<AspectRatioCardLayout>(ViewIds.aspect_ratio_card)
        if (this is NavAssetViewHolder) {
            // Nav holders size the whole item: full width, computed height.
            itemView.layoutParams = itemView.layoutParams.resizeLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, recommendedHeight)
        } else {
            if(mainImage?.layoutParams is ConstraintLayout.LayoutParams){
                setMainImageHeight(recommendedHeight)
            } else if (layout != null) {
                val widthR = ViewGroup.LayoutParams.MATCH_PARENT
                layout.layoutParams = layout.layoutParams?.resizeLayoutParams(widthR, recommendedHeight)
                layout.setAspectRatio(0f)
            }
        }
    }
    private fun setMainImageHeight(recommendedHeight: Int){
        (mainImage!!).run {
            (layoutParams as ConstraintLayout.LayoutParams).apply {
                height = recommendedHeight
                // Cleared so the constraint ratio does not override the fixed height.
                dimensionRatio = null
            }
            // Reassigning calls setLayoutParams, which requests a new layout pass after the
            // in-place edit.
            layoutParams = layoutParams
        }
    }

    /**
     * All three adapter values fall back when bindingAdapter is not an ImageItem: null height,
     * width 0, PORTRAIT.
     */
    private val adapterHeight: Int? get() = (bindingAdapter as? ImageItem)?.height

    /**
     * adapterDefaultWidth is never null, so the screen-width fallback in calculateItemWidth never
     * runs from here. A width of 0 gives height 0.
     */
    private fun computeItemWidth(): Int = calculateItemWidth(parent, adapterImageType, adapterDefaultWidth)

    private val adapterDefaultWidth: Int get() = (bindingAdapter as? ImageItem)?.padding ?: 0

    protected val adapterImageType: AdapterImageType get() = (bindingAdapter as? ImageItem)?.imageType ?: AdapterImageType.PORTRAIT

    fun bindAsset(shortAsset: ShortAsset, adapterImageType: AdapterImageType, shouldShowShowMore: Boolean) {
        // Types other than PORTRAIT and LANDSCAPE pick an image with a null type.
        val type = when (adapterImageType) {
            AdapterImageType.PORTRAIT -> AssetImageType.PORTRAIT
            AdapterImageType.LANDSCAPE -> AssetImageType.LANDSCAPE
            else -> null
        }

        val liveThumbnail = needsLiveBadge(shortAsset, adapterImageType)

        var scaleType = ImageView.ScaleType.CENTER_CROP
        val image = if (liveThumbnail) {
            // Falls back to the regular image when no live thumbnail exists.
            shortAsset.liveThumbnail() ?: shortAsset.images.getImageAndPickQuality(type)
        } else if (shortAsset is ShortChannel) {
            shortAsset.images.getImageAndPickQuality(AssetImageType.CHANNEL_LOGO)
        } else {
            shortAsset.images.getImageAndPickQuality(type)
        }
        val padding = if (image?.type == AssetImageType.CHANNEL_LOGO) {
            // Logos re-size the item with logoWidth, falling back to the default width, and fit
            // with 30% padding.
            applyItemWidths(adapterType, (bindingAdapter as? ImageItem)?.logoWidth)
            scaleType = ImageView.ScaleType.FIT_CENTER
            0.3f
        } else 0f

        if (shortAsset is ShortNav) {
            // INVISIBLE, not GONE, so the slot keeps its space.
            mainImage?.visibility = View.INVISIBLE
        } else {
            mainImage?.visibility = View.VISIBLE
            if (image != null) {
                loadImage(image, scaleType, liveThumbnail, shouldShowShowMore, padding)
            } else {
                mainImage?.let {
                    it.loadPlaceholder(ImageView.ScaleType.CENTER_INSIDE)?.dontAnimate()?.dontTransform()?.into(it)
                }
            }
        }
    }

    /**
     * Load image in the grid
     */
    private fun loadImage(image: AssetImage,
                          scaleType: ImageView.ScaleType,
                          shouldShowLiveThumbnail: Boolean,
                          shouldShowShowMore: Boolean,
                          percentPadding: Float) {
        val placeholder = if (shouldShowLiveThumbnail) PlaceholderType.LIVE_THUMBNAIL else PlaceholderType.DEFAULT
        mainImage!!.loadImage(image.urlFromView(mainImage), placeholder) {
            if (shouldShowShowMore) {
                val transformation = CombinedTransformation(CenterCrop(), ShowMoreTransformation(), ShadeTransformation())
                apply(RequestOptions.bitmapTransform(transformation))
            }
            if (percentPadding > 0f) {
                // Only padded images, meaning channel logos, mark the holder non-recyclable;
                // nothing shown here sets it back.
                setIsRecyclable(false)
            }
            applyScaleAndPadding(scaleType, percentPadding)
        }
    }

    /**
     * Updates drawable when item may be selected.
     */
    fun updateCheckState(selected: Boolean) {
        // Selected uses the brand color, or red without one. Unselected is white.
        val color = if (selected) this.brandColor ?: Color.RED else Color.WHITE
        checkableIcon?.setIcon(if (selected) "e9cf" else "e9d2", color = color)
    }

    fun updateCheckableVisibility(mode: ListMode) {
        checkableIcon?.visibility = if (mode == ListMode.EDIT) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Returns the item height for a grid, derived from the item width and the aspect ratio of
         * [adapterImageType], or -1 when [parent] is not a grid.
         */
        fun calculateItemWidth(parent: ViewParent, adapterImageType: AdapterImageType, initialItemWidth: Int?): Int {
            if (parent is RecyclerView && parent.layoutManager is GridLayoutManager) {
                // Example: screen 1080, padding 16+16, spacing 48, 3 spans gives (1080-32-48)/3 =
                // 333. The integer division truncates.
                val itemWidth = initialItemWidth ?: run {
                    val screenWidth = ScreenMetrics.getScreenWidth(parent.context)
                    val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
                    // Throws unless decoration 0 exists and is an ItemSpacesDecoration.
                    val spacing = (parent.getItemDecorationAt(0) as ItemSpacesDecoration).totalSpacing(spanCount)
                    (screenWidth - (parent.paddingLeft + parent.paddingRight) - spacing) / spanCount
                }
                val ratioRes = when (adapterImageType) {
                    AdapterImageType.PORTRAIT -> DimenValues.portrait_aspect_ratio
                    AdapterImageType.CIRCLE, AdapterImageType.TILE -> DimenValues.square_aspect_ratio
                    else -> DimenValues.default_aspect_ratio
                }
                // Height is width divided by the ratio. For example, width 300 with ratio 0.75
                // gives 400, with the fraction truncated.
                return (itemWidth / ResourcesCompat.getFloat(parent.context.resources, ratioRes)).toInt()
            }
            return -1
        }
    }
}
