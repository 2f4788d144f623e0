/*
 * Binds a list row that shows a translated description above a button whose label is also
 * translated. Each bind copies both strings from the item's data into the views and attaches a
 * click handler that forwards the press to the supplied listener, which takes no arguments.
 */
package app.norvator.tv.norvator.player.ui.mediatracks

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di.ResourceIds
import app.di.ViewIds
import app.ui.extensions.inflate
import com.google.android.material.button.MaterialButton
import listitems.BaseViewHolder
import listitems.DiffItem

class CaptionInfoViewHolder(parent: ViewGroup) :
    BaseViewHolder<DiffItem<CaptionInfoViewHolder.CaptionInfoData>, CaptionInfoViewHolder.CaptionButtonListener>(
        parent.inflate(ResourceIds.captionInfo, false)
    ) {

    companion object

    /**
     * Both views are looked up once, when the holder is built from the inflated layout, so bind
     * only has to set text and the listener.
     */
    private val description: TextView = itemView.findViewById(ViewIds.description)
    private val button: MaterialButton = itemView.findViewById(ViewIds.button)

    override fun bind(itemData: DiffItem<CaptionInfoData>, callback: CaptionButtonListener, payloads: List<Bundle>?) {
        itemData.data.let { data ->
            description.text = data.descriptionTranslation
            button.text = data.buttonTranslation
        }
        // The listener is set again on every bind and replaces the earlier one, so a recycled row
        // calls the callback from its latest bind.
        button.setOnClickListener { onButtonClicked(callback, it) }
    }

    private fun onButtonClicked(callback: CaptionButtonListener, view: View) {
        callback.onClick()
    }

    data class CaptionInfoData(
        val descriptionTranslation: String,
        val buttonTranslation: String
    )

    fun interface CaptionButtonListener {
        fun onClick()
    }
}
