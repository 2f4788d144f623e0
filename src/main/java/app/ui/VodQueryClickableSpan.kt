package app.ui

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.norvator.tv.norvator.field_search.FieldSearchActivity
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.vod.VodQuery
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import util.getScreenLabel

class VodQueryClickableSpan
/***
 * @param vodQuery query that is opened when the span is clicked
 * @param onDemandComponentID id of the library component opened for genre queries
 */
    (
        private val vodQuery: app.norvator.tv.norvator.model.vod.VodQuery, private val onDemandComponentID: String) : ClickableSpan() {

    // Leaving out the super call keeps the text paint as it is, so the span gets no default
    // underline or link colour.
    override fun updateDrawState(ds: TextPaint) {
        // nothing to do
    }

    override fun onClick(widget: View) {
        // Genre queries open the library component with the query as its selected filter; any
        // other label opens field search.
        if (vodQuery.label == "sg.ui.details.genres") {
            widget.context.startActivity(Intent(widget.context, TVApiMainActivity::class.java).apply {
                // Returns to the main activity below this screen instead of stacking a new one.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("component_type", ComponentType.LIBRARY)
                putExtra("component_id", onDemandComponentID)
                putExtra("selected_filter", vodQuery.query)

            })
        } else {
            widget.context.startActivity(Intent(widget.context, FieldSearchActivity::class.java).apply {
                putExtra("extra_query", vodQuery)
                putExtra("page_id", widget.context.getScreenLabel())
            })
        }
    }


}
