/*
 * Draws one action's icon on a FontImageView, routes taps on the icon to the action's own onClick,
 * and shows or hides a download progress bar with a matching background on the bar's parent.
 * FontIcon actions get a drawable built from their icon text, colour and size, and other action
 * types go through setIcon. When the action has a tip id and the view's context is a
 * TvApiDetailsActivity, the icon is added to that activity's tip showcase.
 */
package details.actions

import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import app.di.DrawableIds
import app.di3.Translator
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView
import app.ui.TipShowcaseHelper
import features.AppConfigProvider
import tv.norvator.norvator_components.FontImageView
import tv.norvator.norvator_components.fontDrawable

fun FontImageView.bindActionView(
    translator:Translator,
    flavorConstants: AppConfigProvider,
    actionType: DetailsActionView.ActionType,
    downloadProgressBar: ProgressBar,
) {
    if (actionType is DetailsActionView.ActionType.FontIcon) {
        setImageDrawable(
            context.fontDrawable(actionType.getIconText()) {
                actionType.getIconColor()?.let { setColor(it)}
                actionType.getIconSize()?.let { setSize(it) }
            },
        )
    } else {
        // Size is applied before setIcon so the icon is drawn at that size; a null size leaves the
        // current size unchanged.
        actionType.getIconSize()?.let { setIconSize(it) }
        setIcon(actionType.getIconText(), color = actionType.getIconColor())
    }

    setOnClickListener { actionType.onClick() }

    downloadProgressBar.visibility = if (actionType.isDownloading()) View.VISIBLE else View.GONE
    (downloadProgressBar.parent as? View)?.let {
        if (downloadProgressBar.visibility == View.VISIBLE) {
            it.background = ContextCompat.getDrawable(context, DrawableIds.downloadBackground)
        } else {
            it.background = ContextCompat.getDrawable(context, DrawableIds.actionBackground)
        }
    }
    // A null progress leaves the bar at whatever value it held before, which can carry over on a
    // recycled row.
    actionType.getProgress()?.toInt()?.let { downloadProgressBar.progress = it }
    // Reset on every bind because recycled views keep the visibility and clickability of the
    // action they showed before.
    visibility = View.VISIBLE
    isClickable = true

    // TIP
    actionType.getTipId()?.let { tipId ->
        (context as? TvApiDetailsActivity)?.let { activity ->
            TipShowcaseHelper.addTipToShowcase(tipId, translator, flavorConstants, this, activity.showcaseTarget)
        }
    }
}
