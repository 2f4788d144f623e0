/*
 * Renders one credit entry as a row of text views that a ConstraintLayout Flow helper lays out.
 * Each bind first detaches the Flow from its old ids and removes the views this holder added last
 * time. It then builds one text view per string in the credit's items, attaching each to the
 * container before handing it to the Flow. addedViews records what the holder owns, so a recycled
 * holder does not pile up views from earlier binds.
 */
package app.ui.details

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import app.norvator.tv.norvator.model.tvapi.CreditData
import common.trackClick
import app.ui.extensions.applyTextStyle
import app.ui.extensions.inflate
import listitems.BaseViewHolder
import listitems.DiffItem
import app.di.LayoutIds
import app.di.StringIds
import app.di.ViewIds

class CreditsViewHolder(parent: ViewGroup, private val onDemandComponentID: String) : BaseViewHolder<DiffItem<CreditData>, Any>(parent.inflate(LayoutIds.flowItems)) {

    /**
     * findViewById returns null when the inflated layout has no such id; the views are then still
     * added, but no Flow arranges them.
     */
    private val flowLayout: Flow? = itemView.findViewById(ViewIds.flow)
    /**
     * as? yields null when the root is not a ConstraintLayout, and every add and remove below then
     * does nothing through ?.
     */
    private val container: ConstraintLayout? = itemView as? ConstraintLayout
    /**
     * Only the views added in the last bind, so that layout children this holder did not create
     * are never removed.
     */
    private val addedViews = mutableListOf<AppCompatTextView>()

    private fun createItemView(creator: CreditData, item: String): AppCompatTextView {
        val itemView = AppCompatTextView(ContextThemeWrapper(context, StringIds.flowItemText))
        // Flow refers to its views by id, so each view gets a generated id.
        itemView.id = View.generateViewId()
        itemView.applyTextStyle(StringIds.flowItemText)
        itemView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Clickable credits go only through trackClick with the credit's label and asset id; only
        // non-clickable ones get the item string set as text here.
        if (creator.isClickable) {
            itemView.trackClick("", creator.label, listOf(item), creator.assetId, onDemandComponentID)
        } else {
            itemView.text = item
        }

        return itemView
    }

    override fun bind(itemData: DiffItem<CreditData>, callback: Any, payloads: List<Bundle>?) {
        // An empty array makes the Flow drop every old id before those views leave the container.
        flowLayout?.referencedIds = IntArray(0)
        addedViews.forEach { container?.removeView(it) }
        addedViews.clear()
        itemData.data.let { creator ->
            creator.items.forEach { item ->
                createItemView(creator, item).also { view ->
                    container?.addView(view)
                    // The view is a child of the container before Flow.addView, because Flow only
                    // arranges views inside the same ConstraintLayout.
                    addedViews.add(view)
                    flowLayout?.addView(view)
                }
            }
        }
    }
}
