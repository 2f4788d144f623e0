/*
 * Turns a ViewState of channels into a list of DiffItems and applies the change through DiffUtil,
 * so only the changed rows are redrawn. A populated state gives one row per channel; loading gives
 * a single progress row; an error gives a single translated message row; any other state gives no
 * rows. Channel rows are bound to AssetViewHolder with the programme on air, and clicks go to the
 * attached AssetCallback.
 */
package livetv

import android.view.Gravity
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.di.ResourceIds
import app.di.factory.ListType
import app.di.factory.isTabletOrPlayer
import app.di3.Translator
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import collection.AssetViewHolder
import listitems.DiffCallback
import listitems.DiffItem

/**
 * Live TV channel list of one tab. Channels are shown with their programme on air; the loading
 * (type 5) and error (type 3) rows span the full grid row.
 */
class LiveTvAdapter(
    private val adapterType: ListType,
    private val translator: Translator,
    val recommendedWidth: Int,
    var adapterImageType: AdapterImageType,
    val recommendedWidthForRegular: Int,
    val calculatedHeight: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * onItemClicked and onRestartClick default to onAssetClicked, so an implementer needs to
     * override them only to tell them apart.
     */
    interface AssetCallback {
        fun onAssetClicked(asset: ShortAsset)
        fun onChannelClicked(model: BouquetChannelModel)
        fun onAssetLongClicked(asset: ShortAsset)
        fun onChannelIdClicked(channelId: String)
        fun onItemClicked(asset: ShortAsset) = onAssetClicked(asset)
        fun onRestartClick(asset: ShortAsset) = onAssetClicked(asset)
    }

    /**
     * Optional; while no callback is attached, channel rows are not bound and clicks do nothing.
     */
    private var callback: AssetCallback? = null
    /**
     * The list on screen, kept so that the next submitState can be diffed against it.
     */
    private var items: List<DiffItem<Any>> = emptyList()
    private var channels: List<BouquetChannelModel> = emptyList()

    fun attachCallback(callback: AssetCallback) {
        this.callback = callback
    }

    fun getListItems(): List<DiffItem<Any>> = items

    fun getChannels(): List<BouquetChannelModel> = channels

    fun submitState(state: ViewState<List<BouquetChannelModel>>) {
        // Holds channels only for a populated state; every other state clears them.
        channels = (state as? ViewState.Populated)?.data ?: emptyList()
        // Each channel item is built with the hash of its channel asset id as its third argument.
        val newItems: List<DiffItem<Any>> = when (state) {
            is ViewState.Populated -> channels.map { DiffItem(TYPE_CHANNEL, it, it.channelAsset.id.hashCode()) }
            is ViewState.Loading -> listOf(DiffItem(TYPE_LOADING, ""))
            is ViewState.ThrowableError, is ViewState.NorvatorError ->
                listOf(DiffItem(TYPE_MESSAGE, translator.translate("sg.ui.error.something.wrong")))
            else -> emptyList()
        }
        // The diff is taken against the old items before they are replaced, and the updates are
        // sent after the swap, so the adapter already reports the new count.
        val diff = DiffUtil.calculateDiff(DiffCallback(items, newItems))
        items = newItems
        diff.dispatchUpdatesTo(this)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            TYPE_CHANNEL -> AssetViewHolder(ResourceIds.assetItem, parent, adapterType)
            TYPE_LOADING -> object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}
            else -> object : RecyclerView.ViewHolder(TextView(parent.context).apply { gravity = Gravity.CENTER }) {}
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when {
            holder is AssetViewHolder -> {
                // Only channel items get this holder type, so the data is a BouquetChannelModel
                // here.
                val model = item.data as BouquetChannelModel
                // Falls back to the channel's own asset when no programme is on air.
                val asset = model.currentlyPlayingProgram ?: model.channelAsset
                // Passes the row's position and the total count, e.g. 3 to 10 for the fourth of
                // ten rows.
                val data = AssetViewHolder.ChannelViewHolderData(asset, { }, position to items.size, adapterType.isTabletOrPlayer())
                callback?.let { holder.bind(DiffItem(TYPE_CHANNEL, data), it) }
                // A click on the row opens the channel, not only the programme on air.
                holder.itemView.setOnClickListener { callback?.onChannelClicked(model) }
                // The long press counts as handled only when a callback is attached.
                holder.itemView.setOnLongClickListener { callback?.onAssetLongClicked(asset); callback != null }
            }
            // Only message rows are TextViews; the ProgressBar of the loading row needs no
            // binding.
            holder.itemView is TextView -> (holder.itemView as TextView).text = item.data as String
        }
    }

    companion object {
        const val TYPE_CHANNEL = 1
        /**
         * These values are what getItemViewType returns and what onCreateViewHolder switches on.
         */
        const val TYPE_MESSAGE = 3
        const val TYPE_LOADING = 5
    }
}
