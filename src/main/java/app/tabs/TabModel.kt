package app.tabs

import androidx.lifecycle.MutableLiveData
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ViewState

/**
 * Describes one tab by its title, an optional collection row and channel data, and a channel-list
 * filter that by default returns the list unchanged.
 */
data class TabModel(
    val title: String,
    val collectionRow: CollectionRow? = null,
    val channels: MutableLiveData<ViewState<List<BouquetChannelModel>>>? = null,
    val filter: (List<BouquetChannelModel>) -> List<BouquetChannelModel> = { ch -> ch }
)
