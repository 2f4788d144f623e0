/*
 * Shows at most three suggested assets from a NextAssetsModel. Each holder shares the adapter's
 * collector, translator and locale, and is bound with the model's series-grouping flag and
 * playlist.
 */
package app.suggestions

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.di.core.AssetDataCollector
import app.ui.extensions.inflate
import app.di.ResourceIds
import app.di3.Translator
import java.util.Locale

internal class SuggestionAdapter(
    private val assetDataCollector: AssetDataCollector,
    private val nextAssetsModel: NextAssetsModel,
    private val suggestionCallback: SuggestionCallback,
    private val translator: Translator,
    private val locale: Locale
) : RecyclerView.Adapter<SuggestionViewHolder>() {

    /**
     * The count is capped at SUGGESTION_ITEM_COUNT. Five assets give 3 and two assets give 2, so
     * the position in onBindViewHolder always falls inside assets.
     */
    override fun getItemCount() = nextAssetsModel.assets.size.coerceAtMost(SUGGESTION_ITEM_COUNT)

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        holder.bind(nextAssetsModel.assets[position], suggestionCallback, nextAssetsModel.seriesGrouped, nextAssetsModel.playlist)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SuggestionViewHolder(assetDataCollector, translator, locale, parent.inflate(ResourceIds.suggestionItem))

    companion object {
        private const val SUGGESTION_ITEM_COUNT = 3
    }
}
