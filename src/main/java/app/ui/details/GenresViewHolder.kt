/*
 * Shows an asset's genres as a wrapped row of text views arranged by a ConstraintLayout Flow. Each
 * AssetInfo becomes one view. Its label, or its title when the label is null, is passed through
 * the translator, and a non-null result goes to trackClick under a fixed key with an empty asset
 * id. Each bind removes the previous views from both the Flow and the container, clears the list,
 * and then adds fresh views in list order.
 */
package app.ui.details

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import app.norvator.tv.norvator.model.tvapi.AssetInfo
import common.trackClick
import app.ui.extensions.applyTextStyle
import app.ui.extensions.inflate
import listitems.BaseViewHolder
import listitems.DiffItem
import app.di.LayoutIds
import app.di.StringIds
import app.di.ViewIds
import app.di3.Translator

class GenresViewHolder(
    parent: ViewGroup,
    private val translator: Translator,
    private val onDemandComponentID: String
) : BaseViewHolder<DiffItem<List<AssetInfo>>, Any>(parent.inflate(LayoutIds.flowItems)) {

    private val flowLayout: Flow? = itemView.findViewById(ViewIds.flow)
    private val container: ConstraintLayout? = itemView as? ConstraintLayout
    /**
     * Views created by the last bind; the only record bind uses to know what to remove.
     */
    private val genreViews = mutableListOf<TextView>()

    private fun createGenreView(genre: AssetInfo): TextView {
        val genreTextView = AppCompatTextView(ContextThemeWrapper(context, StringIds.flowItemText))
        // Flow refers to its views by id, so each view gets a generated id.
        genreTextView.id = View.generateViewId()
        genreTextView.applyTextStyle(StringIds.flowItemText)
        genreTextView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        (genre.label ?: genre.title)?.let { label ->
            translator.translate(label)?.let { primaryLabel ->
                genreTextView.trackClick("", "sg.ui.details.genres", listOf(primaryLabel), "", onDemandComponentID)
            }
        }

        return genreTextView
    }

    override fun bind(itemData: DiffItem<List<AssetInfo>>, callback: Any, payloads: List<Bundle>?) {
        // Views are removed from the Flow one by one rather than by resetting referencedIds, so
        // any ids the Flow holds that this holder did not add stay referenced.
        genreViews.forEach { view ->
            flowLayout?.removeView(view)
            container?.removeView(view)
        }
        genreViews.clear()
        // An empty genre list leaves the row with no views.
        itemData.data.forEach { genre ->
            createGenreView(genre).also { view ->
                genreViews.add(view)
                // The view joins the container before the Flow, which only arranges views inside
                // the same ConstraintLayout.
                container?.addView(view)
                flowLayout?.addView(view)
            }
        }
    }
}
