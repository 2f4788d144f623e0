/*
 * Builds an episode row entirely in code: a horizontal LinearLayout holding the picture, a
 * weighted text column and the overflow icon, all created once in init. bind then refills the
 * texts and picture from the DiffItem and replaces the three click listeners, so a recycled holder
 * always acts on the asset it currently shows.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.di3.Translator
import app.norvator.tv.norvator.ds.anyImage
import app.norvator.tv.norvator.ds.landscapeImage
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter
import app.ui.extensions.applyTextStyle
import app.ui.extensions.bindText
import app.ui.extensions.describe
import app.ui.extensions.loadImage
import app.ui.extensions.urlFromView
import design.Dimens
import detailsmodel.DetailsActionModel
import features.AppConfigProvider
import listitems.BaseViewHolder
import listitems.DiffItem
import res.Styles
import theme.Colors
import theme.TextAppearances
import tv.norvator.norvator_components.fontDrawable
import java.util.Locale

/**
 * One episode (or related asset) of the selected row: picture, title, summary and, when the row
 * asks for it, the description. A tap opens the asset, the picture plays it and the overflow
 * icon lists its actions. [forceSquare] gives a square picture instead of a landscape one.
 */
class EpisodeViewHolder(
    parent: ViewGroup,
    private val translator: Translator,
    private val locale: Locale,
    private val flavorConstants: AppConfigProvider,
    forceSquare: Boolean,
    private val detailsActionModel: DetailsActionModel,
    private val callback: DetailsAdapter.DetailsCallback
) : BaseViewHolder<DiffItem<DetailsItem>, DetailsAdapter.DetailsCallback>(LinearLayout(parent.context)) {

    /**
     * The two picture shapes get distinct view type ids. forceSquare is fixed when the holder is
     * built, so this id is what tells a landscape holder from a square one.
     */
    companion object {
        private const val LANDSCAPE_VIEW_TYPE = 7
        private const val SQUARE_VIEW_TYPE = 9

        fun viewTypeFor(isLandscape: Boolean) = if (isLandscape) LANDSCAPE_VIEW_TYPE else SQUARE_VIEW_TYPE
    }

    /**
     * Centre crop fills the fixed picture box whatever the image's own aspect ratio, cutting off
     * what overflows.
     */
    private val image = AppCompatImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    /**
     * These initializers run after the superclass constructor, so text() can already read
     * itemView's context.
     */
    private val title = text(TextAppearances.header, Colors.headerText)
    private val summary = text(Styles.fieldSmall, Colors.smallText)
    private val description = text(Styles.fieldRegular, Colors.detailsText)
    private val more = text(Styles.fieldRegular, Colors.headerText)

    init {
        val resources = parent.resources
        val space = resources.getDimensionPixelSize(Dimens.space)
        // Square pictures are as high as landscape ones (16:9) of the same width would be.
        val imageWidth = resources.getDimensionPixelSize(Dimens.spaceQuadruple) * 4
        // For example, if spaceQuadruple were 40 px, imageWidth is 160 and imageHeight is 160 * 9
        // / 16 = 90, with integer division rounding down.
        val imageHeight = imageWidth * 9 / 16
        (itemView as LinearLayout).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Half the spacing goes above and below, so two stacked rows add up to one full space
            // between their contents.
            setPadding(space, space / 2, space, space / 2)
            // With the numbers above, a square picture is 90 by 90 and a landscape one is 160 by
            // 90.
            addView(image, LinearLayout.LayoutParams(if (forceSquare) imageHeight else imageWidth, imageHeight))
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(space, 0, space, 0)
                addView(title)
                addView(summary)
                addView(description)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(more, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        more.gravity = Gravity.CENTER
        more.contentDescription = translator.translate("sg.ui.action.more")
        // The glyph goes in the top slot of the compound drawables, so it sits above any text the
        // view has. It is sized by iconSize and coloured like the title.
        more.setCompoundDrawablesWithIntrinsicBounds(null, context.fontDrawable("e91c") {
            size(resources.getDimensionPixelSize(Dimens.iconSize))
            color(ContextCompat.getColor(context, Colors.headerText))
        }, null, null)
    }

    private fun text(style: Int, color: Int): TextView = AppCompatTextView(itemView.context).apply {
        applyTextStyle(style)
        setTextColor(ContextCompat.getColor(context, color))
    }

    /** Payloads are not read: every bind shows the whole item again. */
    override fun bind(itemData: DiffItem<DetailsItem>, callback: DetailsAdapter.DetailsCallback, payloads: List<Bundle>?) {
        val item = itemData.data
        val asset = item.shortAsset
        // Landscape art is preferred and anyImage is the fallback. When both are null, loadImage
        // gets a null URL.
        val picture = asset.landscapeImage() ?: asset.anyImage()
        image.loadImage(picture?.urlFromView(image))
        title.text = asset.title
        summary.bindText(asset.describe(translator, locale, false))
        // The description is passed only when the item asks for it. Otherwise bindText receives
        // null.
        description.bindText(asset.description?.takeIf { item.withShortDescription })

        // Inside bind, the callback parameter shadows the constructor property, so the listeners
        // call the callback given to this bind. Setting them on every bind replaces those of the
        // previously shown asset.
        itemView.setOnClickListener { callback.onAssetClicked(asset) }
        image.setOnClickListener { callback.onAssetPlay(asset, true, null) }
        // The action list is built when the icon is tapped, not at bind time, so it reflects the
        // item and the model as they are at the tap.
        more.setOnClickListener { callback.onActionsClicked(detailsActionModel.actionsFor(item, callback), asset) }
    }
}
