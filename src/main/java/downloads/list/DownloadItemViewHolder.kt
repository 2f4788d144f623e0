/*
 * Binds one downloads-list row to its data: title, poster, subtitle, action icon and progress bar,
 * all derived from the download state, the list mode and whether series grouping is on. Each bind
 * registers the click, touch and long-click listeners again, so they capture the current item,
 * mode and selection. Clicks and long clicks go through dispatchItemClick and dispatchLongClick to
 * the adapter's Listener. The select overlay's fades share one animator field, which is cancelled
 * before each new fade starts. isSeriesGroupingEnabled is set at the top of bind and read by the
 * helpers afterwards, so it must be assigned first.
 */
package downloads.list

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.assets.AssetViewHolder
import app.di.LayoutIds
import app.di.ViewIds
import app.di3.Translator
import app.glide.ImageLoader
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.tvapi.ComponentFragment.ListMode
import app.ui.extensions.applyPosition
import app.ui.extensions.fadeIn
import app.ui.extensions.fadeOut
import app.ui.extensions.inflate
import status.StatusTexts
import com.google.android.material.imageview.ShapeableImageView
import listitems.BaseViewHolder
import listitems.DiffItem
import listitems.ImageItem
import design.ColorTokens
import design.DimenTokens
import tv.norvator.download_to_go.exoplayer.model.Asset
import tv.norvator.download_to_go.exoplayer.model.AssetTitleFormatter
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.DownloadStates
import tv.norvator.norvator_components.FontImageView
import util.getBrandColor
import app.di.ColorIds
import app.di.DrawableIds

/**
 * parent supplies the inflated layout, the resources and the width used for poster sizing;
 * isTablet only decides whether the action view is hidden for series arrow rows.
 */
class DownloadItemViewHolder(
    private val parent: ViewGroup,
    private val translator: Translator,
    private val isTablet: Boolean
) : BaseViewHolder<DiffItem<DownloadItemViewHolder.DownloadHolderData>, DownloadsListAdapter.Listener>(
    parent.inflate(LayoutIds.DOWNLOAD_ITEM)
) {

    companion object

    /**
     * progressState may be null. The bar then keeps the value it already holds. positionInList is
     * applied only when set; isGrid decides the orientation passed to applyPosition. A reused row
     * takes the list's grouping from isSeriesGroupingEnabled.
     */
    data class DownloadHolderData(
        val item: DownloadsAdapterItem,
        val mode: ListMode,
        val selected: Boolean,
        val progressState: Int?,
        var positionInList: Pair<Int, Int>?,
        var isGrid: Boolean = false,
        val isSeriesGroupingEnabled: Boolean = false
    )

    /** The list's grouping, taken from the row's data at each bind. */
    private var isSeriesGroupingEnabled = false
    /**
     * Holds the current overlay fade, so a new fade can cancel the running one before replacing
     * it.
     */
    private var animator: ObjectAnimator? = null
    /**
     * Set by a long click and cleared when the fade-out after release ends; while it is set,
     * ACTION_UP and ACTION_CANCEL are consumed by the touch listener.
     */
    private var longClickStarted: Boolean = false

    private val title: TextView = itemView.findViewById(ViewIds.TITLE)
    private val poster: ShapeableImageView = itemView.findViewById(ViewIds.POSTER)
    private val subtitle: TextView = itemView.findViewById(ViewIds.SUBTITLE)
    private val action: View = itemView.findViewById(ViewIds.ACTION)
    private val actionIcon: FontImageView = itemView.findViewById(ViewIds.ACTION_ICON)
    private val playButton: View = itemView.findViewById(ViewIds.PLAY_BUTTON)
    private val progressBar: ProgressBar = itemView.findViewById(ViewIds.PROGRESS_BAR)

    private val selectView: View = itemView.findViewById(ViewIds.SELECT_VIEW)

    override fun bind(itemData: DiffItem<DownloadHolderData>, callback: DownloadsListAdapter.Listener, payloads: List<Bundle>?) {
        val item = itemData.data.item
        val mode = itemData.data.mode
        val selected = itemData.data.selected
        val progress = itemData.data.progressState
        // Assigned before anything else because the subtitle, the title formatter calls and both
        // dispatch methods read this field rather than the row data.
        isSeriesGroupingEnabled = itemData.data.isSeriesGroupingEnabled

        val downloadStream = item.downloadStream
        val download = downloadStream.download
        val assetData = download.asset

        // A series row shown ungrouped acts as a drill-down with an arrow, a thumbnail, and no
        // play button or progress bar; isSeries true with grouping off gives true, and with
        // grouping on gives false.
        val isSeriesItemWithArrow = item.isSeries && !isSeriesGroupingEnabled

        itemView.setOnClickListener { dispatchItemClick(item, mode, selected, callback) }
        itemView.setOnTouchListener(fun(_: View, event: MotionEvent): Boolean {
            // Only after a long click is the release consumed, so the view's own touch handling
            // skips it; otherwise false leaves normal click handling in place.
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                if (longClickStarted) {
                    animator?.cancel()
                    // The flag is cleared only when the fade-out finishes, so a release that
                    // arrives during the fade is also consumed.
                    animator = selectView.fadeOut(500) {
                        longClickStarted = false
                    }
                    return true
                }
            }
            return false
        })
        itemView.setOnLongClickListener(fun(_: View): Boolean {
            longClickStarted = true

            animator?.cancel()
            animator = selectView.fadeIn(500)

            dispatchLongClick(item, mode, selected, callback)
            return true
        })

        playButton.isVisible = !isSeriesItemWithArrow && DownloadStates.isPlayable(download.state)

        title.text = AssetTitleFormatter.title(assetData, isSeriesGroupingEnabled)
        // Arrow rows prefer the thumbnail and fall back to the full image when the thumbnail is
        // null.
        val imageRes = if (isSeriesItemWithArrow) {
            assetData.thumbnail ?: assetData.image
        } else {
            assetData.image
        }

        poster.foreground = null
        // The adapter spacing (0 outside an ImageItem adapter) and the computed item width size
        // the loaded poster.
        ImageLoader.load(poster, imageRes, getAdapterSpacing(), getImageSize())
        subtitle.text = getSubtitleText(item, progress)

        bindActions(
            isSeriesItemWithArrow,
            download,
            assetData,
            item,
            callback,
            mode,
            selected
        )

        // Hidden in edit mode, for series arrow rows, and whenever the download is not in
        // progress.
        progressBar.isVisible = DownloadStates.isInProgress(download.state) && !isSeriesItemWithArrow && mode != ListMode.EDIT
        (progressBar.parent as? View)?.run {
            if (progressBar.isVisible) {
                background = ContextCompat.getDrawable(this@DownloadItemViewHolder.context, DrawableIds.ITEM_BACKGROUND)
            } else {
                setBackgroundResource(0)
            }
        }
        val progressDrawable = if (download.state == DownloadState.PAUSED) {
            DrawableIds.PROGRESS_PAUSED
        } else {
            DrawableIds.PROGRESS_ACTIVE
        }
        progressBar.progressDrawable = AppCompatResources.getDrawable(context, progressDrawable)

        // With a null progressState the bar keeps the value it already held, which on a recycled
        // row may come from the previously bound item.
        if (progress != null) {
            progressBar.progress = progress
        }
        // Saved so the value can be restored after the reset below; 42 becomes 0 and then 42
        // again.
        val persistProgress = progressBar.progress
        progressBar.progress = 0 // resetting makes the bar redraw with the new drawable
        progressBar.progress = persistProgress

        val positionInList = itemData.data.positionInList
        if (positionInList != null) {
            itemView.applyPosition(poster, !itemData.data.isGrid, positionInList)
        }
    }

    /**
     * Sets the action view's visibility and the icon's size, glyph, tint and click target; the
     * tint comes from the first branch that matches.
     */
    private fun bindActions(
        isSeriesItemWithArrow: Boolean,
        download: Download,
        assetData: Asset,
        item: DownloadsAdapterItem,
        listener: DownloadsListAdapter.Listener,
        mode: ListMode,
        selected: Boolean
    ) {
        val inProgress = DownloadStates.isInProgress(download.state) && !isSeriesItemWithArrow
        val tintList = run {
            // Starts from the brand color when one is configured; the edit and state-color
            // branches keep it, and the later branches overwrite it.
            var tint = context.getBrandColor()?.let { ContextCompat.getColor(context, it.toInt()) }
            if (mode == ListMode.EDIT) {
                // In edit mode without a brand color, a selected row is red; with a brand color it
                // uses that; an unselected row is always white.
                tint = tint ?: Color.RED
                if (!selected) tint = Color.WHITE
            } else if (download.state.color != null && !isSeriesItemWithArrow) {
                tint = tint ?: download.state.color
            } else if (inProgress && download.state == DownloadState.PAUSED) {
                tint = ContextCompat.getColor(context, ColorIds.PAUSED)
            } else if (inProgress) {
                tint = Color.WHITE
            } else {
                tint = ResourcesCompat.getColor(parent.resources, ColorTokens.DEFAULT, null)
            }
            tint
        }

        // Hidden only on tablets for arrow rows outside edit mode; phones keep the arrow visible.
        action.isGone = isSeriesItemWithArrow && isTablet && mode != ListMode.EDIT
        actionIcon.setIconSize(getIconSize(isSeriesItemWithArrow, download, mode))
        actionIcon.setIcon(getIconCode(isSeriesItemWithArrow, item, mode, selected), color = tintList)
        // Arrow rows and edit mode behave like a row click; otherwise the icon acts on the
        // download itself through onDownloadClick, with the formatted title.
        actionIcon.setOnClickListener { view ->
            if (isSeriesItemWithArrow || mode == ListMode.EDIT) {
                dispatchItemClick(item, mode, selected, listener)
            } else {
                listener.onDownloadClick(AssetTitleFormatter.title(assetData, isSeriesGroupingEnabled), item.downloadStream)
            }
        }
    }

    /**
     * Fades the overlay in over 700 ms and then out over 300 ms as a selection flash; the callback
     * stores the fade-out, so a later cancel also stops it.
     */
    private fun startSelectAnimation() {
        animator?.cancel()
        animator = selectView.fadeIn(700) {
            animator?.cancel()
            animator = selectView.fadeOut(300)
        }
    }

    /**
     * Falls back to LANDSCAPE when the binding adapter is not an ImageItem.
     */
    private fun getImageType(): AdapterImageType {
        return (bindingAdapter as? ImageItem)?.imageType ?: AdapterImageType.LANDSCAPE
    }

    /**
     * Cases are checked in order, so edit mode overrides the arrow and the state icon; a completed
     * download gets a fixed code, and other states supply their own icon.
     */
    private fun getIconCode(isSeriesItemWithArrow: Boolean, item: DownloadsAdapterItem, mode: ListMode, selected: Boolean): String {
        return when {
            mode == ListMode.EDIT && selected -> "e9cf"
            mode == ListMode.EDIT && !selected -> "e9d2"
            isSeriesItemWithArrow -> "e978"
            item.downloadStream.download.state == DownloadState.COMPLETED -> "e919"
            else -> item.downloadStream.download.state.icon
        }
    }

    /**
     * Follows the same precedence as getIconCode; the chosen dimension is truncated to whole
     * pixels.
     */
    private fun getIconSize(isSeriesItemWithArrow: Boolean, download: Download, mode: ListMode): Int {
        val iconSize = when {
            mode == ListMode.EDIT -> DimenTokens.ICON_EDIT
            isSeriesItemWithArrow -> DimenTokens.ICON_ARROW
            DownloadStates.isInProgress(download.state) -> download.state.sizeSmall
            else -> download.state.size
        }
        return parent.resources.getDimension(iconSize).toInt()
    }

    private fun getImageSize(): Int {
        return AssetViewHolder.calculateItemWidth(parent, getImageType(), getAdapterSpacing())
    }

    /**
     * Returns 0 when the adapter is not an ImageItem; the same value serves as spacing for both
     * the image loader and calculateItemWidth.
     */
    private fun getAdapterSpacing() = (bindingAdapter as? ImageItem)?.recommendedWidth ?: 0

    /**
     * Order matters: the Wi-Fi error wins, then episode counts for ungrouped series rows (more
     * than one uses the plural key, one the singular, zero falls through), then progress for
     * in-progress downloads, else the generic status; an ungrouped series with episodeCount 3
     * shows 3 plus the translated plural.
     */
    private fun getSubtitleText(item: DownloadsAdapterItem, progressOfDownload: Int?): String {
        return when {
            item.downloadStream.download.state == DownloadState.WIFI_ONLY_ERROR -> translator.translate("sg.ui.download.cellular.disabled")
            !isSeriesGroupingEnabled && item.isSeries && item.episodeCount > 1 -> "${item.episodeCount} ${translator.translate("sg.ui.episodes")}"
            !isSeriesGroupingEnabled && item.isSeries && item.episodeCount > 0 -> "${item.episodeCount} ${translator.translate("sg.ui.episode")}"
            DownloadStates.isInProgress(item.downloadStream.download.state) && progressOfDownload != null -> {
                translator.translate("sg.ui.download.status", progressOfDownload)
            }
            else -> StatusTexts.getStatusText(item.downloadStream.download, translator)
        }
    }

    /**
     * NORMAL mode opens the item; any other mode flashes the overlay and reports a selection with
     * the row's current selected flag.
     */
    private fun dispatchItemClick(item: DownloadsAdapterItem, mode: ListMode, selected: Boolean, listener: DownloadsListAdapter.Listener) {
        when (mode) {
            ListMode.NORMAL -> listener.onItemClick(item, isSeriesGroupingEnabled)
            else -> {
                startSelectAnimation()
                listener.onItemSelect(item.downloadStream, selected, isSeriesGroupingEnabled)
            }
        }
    }

    /**
     * In NORMAL mode a long click is reported as such; in any other mode it becomes a selection,
     * without the flash that a tap gives.
     */
    private fun dispatchLongClick(item: DownloadsAdapterItem, mode: ListMode, selected: Boolean, listener: DownloadsListAdapter.Listener): Boolean {
        when (mode) {
            ListMode.NORMAL -> listener.onItemLongClick(item.downloadStream, selected, isSeriesGroupingEnabled)
            else -> listener.onItemSelect(item.downloadStream, selected, isSeriesGroupingEnabled)
        }
        return true
    }

}
