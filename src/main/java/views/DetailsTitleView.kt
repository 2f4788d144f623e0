/*
 * Builds and fills the vertical header of a details page. The constructor creates the views once
 * and stacks them in a fixed order. setData then fills them from a DetailsItem, taking the text
 * either from the episode or from the page asset, and rebuilds the row of action buttons from the
 * action model, adding a cast action when the item has credits. The cast sheet opens from a tap on
 * the description and from that cast action. Both use the same non-empty credits check, and the
 * sheet opens only when the view sits in a FragmentActivity. setData can run again on the same
 * view, so each call resets every field, listener and button.
 */
package views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.di.core.AssetDataCollector
import app.di3.Translator
import app.norvator.tv.norvator.ds.seriesTitle
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView.ActionType
import app.ui.details.CastBottomSheet
import app.ui.extensions.bindText
import app.ui.extensions.episodeLabel
import app.ui.extensions.loadImage
import app.ui.extensions.showOverlay
import app.ui.extensions.summaryLabels
import design.Dimens
import detailsmodel.DetailsActionModel
import features.AppConfigProvider
import res.Styles
import spacing.Margins
import theme.Colors
import theme.TextAppearances
import tv.norvator.norvator_components.fontDrawable
import app.ui.extensions.applyTextStyle

/**
 * The head of the details page: poster with the owner's logo, title, summary line, the TVOD info
 * message, the description and the row of actions. A tap on the description opens the cast sheet
 * when the item carries cast data.
 */
class DetailsTitleView(
    private val translator: Translator,
    private val callback: DetailsAdapter.DetailsCallback,
    private val assetDataCollector: AssetDataCollector,
    private val flavorConstants: AppConfigProvider,
    private val detailsActionModel: DetailsActionModel,
    context: Context
) : LinearLayout(context) {

    /**
     * The height is WRAP_CONTENT, so adjustViewBounds lets the poster's height follow the loaded
     * image's aspect ratio at full width.
     */
    private val poster = AppCompatImageView(context).apply {
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    private val ownerIcon = AppCompatImageView(context)
    /**
     * Each field is a styled TextView made by text(). The first argument is a text style and the
     * second a colour resource.
     */
    private val title = text(TextAppearances.header, Colors.headerText)
    private val summary = text(Styles.fieldSmall, Colors.smallText)
    private val infoMessage = text(Styles.fieldRegular, Colors.detailsText)
    private val description = text(Styles.fieldRegular, Colors.detailsText)
    /**
     * Holds the action buttons; bindActions empties it and fills it again.
     */
    private val actions = LinearLayout(context).apply { orientation = HORIZONTAL }

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val padding = resources.getDimensionPixelSize(Dimens.space)
        // There is side padding but no top padding, and the bottom padding is larger to set the
        // header apart from what follows.
        setPadding(padding, 0, padding, resources.getDimensionPixelSize(Margins.sectionBottom))
        addView(poster, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(ownerIcon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The list order is the order on screen, so the actions sit above the description. Each
        // view gets the same bottom margin.
        listOf(title, summary, infoMessage, actions, description).forEach {
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = resources.getDimensionPixelSize(Margins.fieldBottom)
            })
        }
    }

    /**
     * Also builds the action buttons. The colour is a resource id, resolved against the current
     * context.
     */
    private fun text(style: Int, color: Int): TextView = AppCompatTextView(context).apply {
        applyTextStyle(style)
        setTextColor(ContextCompat.getColor(context, color))
    }

    /**
     * Shows [item]. When the button model asks for the episode's info, title, summary and
     * description are the episode's; otherwise they are the page asset's (a series shows its
     * series title).
     */
    fun setData(item: DetailsItem) {
        // Example: an item with an episode whose button model has shouldShowEpisodeInfo true shows
        // the episode. A null button model, a false flag or no episode falls back to shortAsset.
        val asset = item.episode?.takeIf { item.buttonModel?.shouldShowEpisodeInfo == true } ?: item.shortAsset
        val titleText = asset.seriesTitle() ?: asset.title
        title.text = titleText
        // The callback gets exactly the text shown in the title, including a series title when
        // there is one.
        callback.onTitleChanged(titleText)

        poster.loadImage(item.posterUrl)
        // The owner overlay always comes from shortAsset, even when the episode's text is shown.
        ownerIcon.showOverlay(assetDataCollector, item.shortAsset)

        // An episode label is used first; the summary labels are used only when it is null.
        summary.bindText(asset.episodeLabel(translator) ?: asset.summaryLabels(translator))
        // The subtitle is passed only when shouldShowTvodInfoMessage is set; otherwise null goes
        // to bindText.
        infoMessage.bindText(item.buttonModel?.subtitle?.takeIf { item.shouldShowTvodInfoMessage })
        description.bindText(asset.description)

        val castData = item.modalCastData
        // The listener is replaced on every call, so rebinding to an item without credits drops
        // the tap left over from the previous item.
        description.setOnClickListener(
            if (castData != null && castData.credits.isNotEmpty()) View.OnClickListener { showCast(item) } else null
        )
        val actions = detailsActionModel.actionsFor(item, callback)
        // The cast of the asset, as the description tap opens it
        val castAction = ActionType.FontIcon(translator.translate("sg.ui.details.cast"), ICON_CAST) { showCast(item) }
        // The cast action goes last and uses the same check as the description tap. Example: two
        // model actions plus cast give three buttons.
        bindActions(if (castData != null && castData.credits.isNotEmpty()) actions + castAction else actions)
    }

    private fun showCast(item: DetailsItem) {
        // With any other context, such as a wrapped one, the tap does nothing.
        val activity = context as? FragmentActivity ?: return
        CastBottomSheet(item).show(activity.supportFragmentManager, CastBottomSheet::class.java.simpleName)
    }

    private fun bindActions(items: List<ActionType>) {
        // Clearing first stops repeated setData calls from stacking up old buttons.
        actions.removeAllViews()
        val iconSize = resources.getDimensionPixelSize(Dimens.iconSize)
        items.forEach { action ->
            val button = text(Styles.fieldRegular, Colors.headerText).apply {
                gravity = Gravity.CENTER
                // When there is a progress, the title gets a whole-number percent, because toInt
                // drops the fraction. Example: title "X" with progress 42.7 gives "X 42%".
                text = action.getProgress()?.let { "${action.getTitle()} ${it.toInt()}%" } ?: action.getTitle()
                val icon = context.fontDrawable(action.getIconText()) {
                    size(iconSize)
                    // Actions without their own icon colour use the header text colour.
                    color(action.getIconColor() ?: ContextCompat.getColor(context, Colors.headerText))
                }
                // The icon is placed above the label.
                setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
                setOnClickListener { action.onClick() }
            }
            // A width of 0 with weight 1 splits the row equally, so three buttons take a third
            // each.
            actions.addView(button, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private companion object {
        /**
         * Icon text passed to fontDrawable for the cast action.
         */
        const val ICON_CAST = "e9a0"
    }
}
