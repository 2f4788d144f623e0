/*
 * Binds one suggested asset. It shows a center-cropped portrait image, an owner overlay and the
 * title. The subtitle is built in a coroutine on the view's scope, and taps are reported along
 * with the playlist parameter.
 */
package app.suggestions

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.di.core.AssetDataCollector
import app.ui.extensions.describe
import app.ui.extensions.loadImage
import app.ui.extensions.showOverlay
import app.helpers.viewScope
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.di.ViewIds
import app.di3.Translator
import java.util.Locale

internal class SuggestionViewHolder(
    private val assetDataCollector: AssetDataCollector,
    private val translator: Translator,
    private val locale: Locale,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val assetTitle = itemView.findViewById<TextView>(ViewIds.assetTitle)
    private val assetSubtitle = itemView.findViewById<TextView>(ViewIds.assetSubtitle)
    private val mainImage = itemView.findViewById<AppCompatImageView>(ViewIds.mainImage)
    private val ownerIcon = itemView.findViewById<ImageView>(ViewIds.ownerIcon)
    /**
     * Holds the last launched subtitle job so the next bind can cancel it.
     */
    private var descriptionJob: Job? = null

    private fun bindImages(asset: ShortAsset) {
        // urlForViewOrNull takes mainImage, so the URL can depend on this view. The result may be
        // null when no portrait image is picked.
        mainImage.loadImage(asset.images.getImageAndPickQuality(AssetImageType.PORTRAIT).urlForViewOrNull(mainImage)) {
            transform(CenterCrop())
        }

        ownerIcon.showOverlay(assetDataCollector, asset)
    }

    fun bind(asset: ShortAsset, suggestionCallback: SuggestionCallback, seriesGrouped: Boolean, playlistParam: String?) {
        bindImages(asset)
        assetTitle.text = asset.title
        // Cancelling first stops a slower describe for the previous asset from writing its text
        // into this recycled row after the new bind.
        descriptionJob?.cancel()
        descriptionJob = itemView.viewScope.launch {
            assetSubtitle.text = asset.describe(translator, locale, seriesGrouped)
            // The subtitle is hidden when describe yields blank text, so an empty subtitle takes
            // no space.
            assetSubtitle.visibility = if (assetSubtitle.text.isNotBlank()) View.VISIBLE else View.GONE
        }

        // The listener is replaced each bind, so a tap reports the asset and playlistParam bound
        // most recently.
        itemView.setOnClickListener {
            suggestionCallback.onSuggestionClicked(asset, playlistParam)
        }
    }
}
