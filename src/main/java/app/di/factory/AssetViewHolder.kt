/*
 * Binds an asset into a list cell and sizes the cell's thumbnail. Subclasses implement bindData
 * and call bindAsset to fill the subtitle, owner icon, restart action and live progress. They call
 * applyLayout to size the cell and its main image from the binding adapter's ImageItem values.
 * When a shown program ends, the progress view's finish listener calls bindData again with the
 * same data, so the cell redraws itself.
 */
package app.di.factory

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.common.ui.tv.ProgramView
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AssetOverlayHorizontalPosition
import app.norvator.tv.norvator.model.tvapi.AssetOverlayVerticalPosition
import app.norvator.tv.norvator.model.tvapi.ProgressViewType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import com.google.android.material.imageview.ShapeableImageView
import app.di.module.DimenValues
import app.norvator.tv.norvator.ds.channelId
import assets.descriptionText
import app.norvator.tv.norvator.ds.isRestartAvailable
import res.DimenRes
import app.di.DrawableIds
import app.ui.extensions.applyPosition
import app.ui.extensions.applyOverlayLayout
import app.ui.extensions.clearError
import app.ui.extensions.inflate
import extensions.layoutOverlayImage
import app.ui.extensions.loadImage
import imagesize.ImageSizes
import listitems.BaseViewHolder
import listitems.DiffItem
import listitems.ImageItem
import livetv.LiveTvAdapter
import app.di.ViewIds
import tv.norvator.norvator_components.FontImageView
import dateformat.DateFormatUtils

/**
 * The inflated layout must hold every view id looked up below, because the non-null fields take
 * findViewById results directly. mainImage, though nullable, is dereferenced with !! when an owner
 * icon is bound and when a position is applied.
 */
abstract class AssetViewHolder<AdapterDataType>(
    viewHolderLayout: Int,
    private val parent: ViewGroup,
    protected val adapterType: ListType
) : BaseViewHolder<DiffItem<out AdapterDataType>, LiveTvAdapter.AssetCallback>(
    parent.inflate(viewHolderLayout)
) {
    protected val mainImage: ShapeableImageView? = itemView.findViewById(ViewIds.mainImage)
    protected val title: TextView = itemView.findViewById(ViewIds.title)

    private val subtitle: TextView = itemView.findViewById(ViewIds.subtitle)
    private val ownerIcon: ImageView = itemView.findViewById(ViewIds.ownerIcon)
    protected val labelView: TextView = itemView.findViewById(ViewIds.label)
    private val action: View = itemView.findViewById(ViewIds.action)
    private val actionIcon: FontImageView = itemView.findViewById(ViewIds.actionIcon)
    private val programView: ProgramView = itemView.findViewById(ViewIds.programView)

    /**
     * Pixel sizes handed to layoutOverlayImage as the owner icon's default overlay size.
     */
    private val overlayDefWidth = itemView.context.resources.getDimensionPixelSize(DimenRes.overlayDefaultWidth)
    private val overlayDefHeight = itemView.context.resources.getDimensionPixelSize(DimenRes.overlayDefaultHeight)

    /**
     * These getters read bindingAdapter on every access, so they follow whichever adapter holds
     * the cell at that moment. Outside an ImageItem adapter, the type falls back to PORTRAIT and
     * the width to 0.
     */
    private val imageType: AdapterImageType get() = (bindingAdapter as? ImageItem)?.imageType ?: AdapterImageType.PORTRAIT
    private val imageHeight get() = ImageSizes.computeImageHeight(parent, imageType, imageWidth)
    private val imageWidth get() = (bindingAdapter as? ImageItem)?.recommendedWidth ?: 0

    abstract fun bindData(data: AdapterDataType, callback: LiveTvAdapter.AssetCallback)

    /**
     * disableProgramView hides the live progress and binds null into it. ownerIconCenter centres
     * and fits the owner icon instead of placing it at the bottom left.
     */
    protected fun bindAsset(
        program: ShortAsset?,
        data: AdapterDataType,
        callback: LiveTvAdapter.AssetCallback,
        disableProgramView: Boolean = false,
        ownerIconCenter: Boolean = false
    ) {
        bindProgramInfo(program, ownerIconCenter)
        // The action shows only when the asset allows restart. Both the action and its icon report
        // a restart through the callback, and they do nothing for a null program.
        action.visibility = if (program?.isRestartAvailable() == true) View.VISIBLE else View.GONE
        action.setOnClickListener { onActionClick(program, callback, it) }
        action.setBackgroundResource(DrawableIds.actionBackground)
        actionIcon.setIconSize(actionIcon.context.resources.getDimension(DimenRes.actionIconSize).toInt())
        actionIcon.setIcon("e9bd")
        actionIcon.setOnClickListener { onActionIconClick(program, callback, it) }
        // Progress is shown only for a non-null LIVE asset that the caller has not disabled.
        programView.visibility =
            if (program != null && !disableProgramView && program.progressViewType == ProgressViewType.LIVE) View.VISIBLE else View.GONE
        (program as? ShortEpg)?.let {
            // The finish listener is set only for ShortEpg programs, so only they lead to the
            // rebind in onProgramFinished.
            programView.setData(if (!disableProgramView) it else null, DateFormatUtils.currentTime())
            programView.setProgramFinishListener { onProgramFinished(programView, data, callback, it) }
        }
    }

    private fun onActionClick(asset: ShortAsset?, callback: LiveTvAdapter.AssetCallback, view: View) {
        asset?.let { callback.onRestartClick(it) }
    }

    private fun onActionIconClick(asset: ShortAsset?, callback: LiveTvAdapter.AssetCallback, view: View) {
        asset?.let { callback.onRestartClick(it) }
    }

    // Once the running program ends, the view is cleared and the item is bound again.
    private fun onProgramFinished(programView: ProgramView, data: AdapterDataType, callback: LiveTvAdapter.AssetCallback, it: String) {
        programView.setData(null)
        bindData(data, callback)
    }

    private fun bindProgramInfo(program: ShortAsset?, ownerIconCenter: Boolean) {
        bindOwnerIcon(program, ownerIconCenter)
        subtitle.text = program?.descriptionText
    }

    private fun bindOwnerIcon(program: ShortAsset?, ownerIconCenter: Boolean) {
        if (program != null) {
            // The first overlay may be absent, because resolveChannelLogoUrl accepts a null
            // receiver and then depends on the channel logo alone.
            val overl = program.overlays.firstOrNull()
            val (hor, vert) = if (ownerIconCenter) {
                ownerIcon.adjustViewBounds = true
                ownerIcon.scaleType = ImageView.ScaleType.FIT_CENTER
                AssetOverlayHorizontalPosition.MIDDLE to AssetOverlayVerticalPosition.MIDDLE
            } else {
                AssetOverlayHorizontalPosition.LEFT to AssetOverlayVerticalPosition.BOTTOM
            }
            ownerIcon.applyOverlayLayout(hor, vert)
            // Hidden until the icon image has been loaded.
            ownerIcon.visibility = View.GONE
            // The URL is resolved and loaded inside the lambda passed to layoutOverlayImage. The
            // icon turns visible only from loadImage's callback, so it stays hidden until that
            // runs.
            ownerIcon.layoutOverlayImage(
                vert,
                hor,
                mainImage!!,
                overlayDefWidth,
                overlayDefHeight,
                ownerIconCenter
            ) {
                ownerIcon.loadImage(overl.resolveChannelLogoUrl(program.channelId())) {
                    clearError()
                    ownerIcon.visibility = View.VISIBLE
                }
            }
        } else {
            // With no program, only the drawable is cleared, and visibility and layout keep their
            // previous values.
            ownerIcon.setImageDrawable(null)
        }
    }

    /**
     * A given positionInList is applied against mainImage. applyThumbnailLayout runs last, so its
     * height and width decide the final image size.
     */
    protected fun applyLayout(adapterType: ListType, isTabletOrPlayer: Boolean, positionInList: Pair<Int, Int>?) {
        positionInList?.let { itemView.applyPosition(mainImage!!, !isTabletOrPlayer, it) }
        with(adapterType) {
            when {
                // For example, LINEAR_PLAYER with a recommended width of 320 gives the whole cell
                // a width of 320 px, and GRID with a computed height of 180 fixes the image at 180
                // px. A value of -1 skips the step.
                isPlayerWithWidth(imageWidth) -> itemView.run {
                    layoutParams = (layoutParams as RecyclerView.LayoutParams).apply { width = imageWidth }
                }
                isGridWithHeight(imageHeight) -> setThumbnailHeight(imageHeight)
            }
        }
        applyThumbnailLayout()
    }

    private fun setThumbnailHeight(recommendedHeight: Int) {
        if (mainImage?.layoutParams is ConstraintLayout.LayoutParams) {
            (mainImage!!.layoutParams as ConstraintLayout.LayoutParams).let { layoutParams ->
                layoutParams.height = recommendedHeight
                // The ratio is cleared so that a ratio constraint cannot override the fixed
                // height.
                layoutParams.dimensionRatio = null
                mainImage.layoutParams = layoutParams
            }
        }
    }

    private fun applyThumbnailLayout() {
        if (mainImage?.layoutParams is ConstraintLayout.LayoutParams) {
            (mainImage!!.layoutParams as ConstraintLayout.LayoutParams).let { layoutParams ->
                if (imageHeight != -1) {
                    layoutParams.height = imageHeight
                    layoutParams.dimensionRatio = null
                } else {
                    // Without a recommended height the image keeps its aspect ratio.
                    layoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                    layoutParams.dimensionRatio =
                        ResourcesCompat.getFloat(context.resources, DimenValues.logoRes).toString()
                }
                // A width of 0 equals MATCH_CONSTRAINT, so without an ImageItem adapter the image
                // spans its constraints.
                layoutParams.width = imageWidth
                mainImage.layoutParams = layoutParams
            }
        }
    }
}
