/*
 * Binds each channel to a row showing its logo, label, favourite button and a programs strip, with
 * rows diffed by channel id. The shared scroll subject, selected date, start timestamp and
 * optional viewModel are passed down to every programs strip. The viewModel also supplies and
 * updates favourite ids. A favourite tap calls the constructor callback, and only a true result
 * shows a snackbar and refreshes state and icon. Binding the first row also requests a favourite
 * tip showcase.
 */
package app.tv.di

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.di.R
import app.di.core.DialogUtils
import app.di3.Translator
import app.ui.extensions.loadImage
import app.helpers.viewScope
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.tvapi.library.collection.bindLabel
import app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem.SlotMachineGuideProgramsItemView
import app.ui.TipShowcaseHelper
import app.ui.extensions.inflate
import app.ui.sizing.ItemSizeCalculator
import dateformat.DateFormatUtils
import features.AppConfigProvider
import app.reactive.RelaySubject
import showcase.ShowcaseView
import tv.norvator.norvator_components.FontImageView
import kotlinx.coroutines.launch
import app.theme.R as ThemeR

class SlotMachineGuideAdapter(
    private val scrollTimestampSubject: RelaySubject<ScrollTimestamp>,
    var selectedDate: Long,
    private val slotMachineGuideScrollModel: ScrollTimestamp,
    private val translator: Translator,
    private val flavorConstants: AppConfigProvider,
    private val assetsItemSizeFinder: ItemSizeCalculator,
    private val onFavouriteClicked: (BouquetChannelModel, Boolean) -> Boolean
) : ListAdapter<BouquetChannelModel, SlotMachineGuideAdapter.ChannelViewHolder>(ChannelDiffCallback()) {

    /**
     * While this is null, every channel binds as not favourite, and toggles leave the flag false.
     */
    var viewModel: ChannelGuideViewModel? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val rootView = parent.inflate(R.layout.list_item_slot_machine_guide_channel)
        // Overrides the inflated layout's width with the calculated item width, so every row gets
        // the same width.
        rootView.layoutParams.width = assetsItemSizeFinder.getItemWidth()
        return ChannelViewHolder(rootView)
    }

    override fun onViewRecycled(holder: ChannelViewHolder) {
        super.onViewRecycled(holder)
        // Passes recycling on to the programs strip before the holder is reused for another
        // channel.
        holder.release()
    }

    fun getChannelAt(position: Int) = getItem(position)

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        holder.bind(getItem(position))
        // The tip is requested again each time position 0 is rebound, not only on first display.
        if (position == 0)
            holder.showFavouriteTooltip()
    }

    inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val channel_icon: ImageView = itemView.findViewById(R.id.channel_icon)
        private val asset_label: TextView = itemView.findViewById(R.id.asset_label)
        private val fav_clickable_view: View = itemView.findViewById(R.id.fav_clickable_view)
        private val programs_container: SlotMachineGuideProgramsItemView = itemView.findViewById(R.id.programs_container)
        private val favourite_button: FontImageView = itemView.findViewById(R.id.favourite_button)

        private var isFavourite = false

        fun bind(channel: BouquetChannelModel) {
            val channelAsset = channel.channelAsset
            // Favourite state comes from the viewModel's id set, not from the channel model.
            isFavourite = viewModel?.getFavouriteIds()?.contains(channelAsset.id) ?: false
            val image = channelAsset.images.getImageAndPickQuality(AssetImageType.CHANNEL_LOGO)
            channel_icon.loadImage(image.urlForViewOrNull(itemView))
            asset_label.bindLabel(channel.channelAsset.assetLabel, 4)
            // Each bind replaces the listener, so a recycled row toggles the channel it now shows.
            fav_clickable_view.setOnClickListener {
                this.onFavouriteClick(channel, it)
            }
            updateFavouriteIcon()
            // The timestamp is read on every bind, so changes made to the shared scroll model
            // apply to later binds. When it is not positive, the strip starts from a
            // DateFormatUtils default for the selected date.
            programs_container.bind(channel, selectedDate, scrollTimestampSubject, if (slotMachineGuideScrollModel.timestamp <= 0)
                DateFormatUtils.getDefaultTimestamp(selectedDate, 15) else
                slotMachineGuideScrollModel.timestamp, viewModel, assetsItemSizeFinder)
        }

        fun showFavouriteTooltip() {
            // A showcase needs an Activity; with any other context no tip is shown.
            val activity = itemView.context as? Activity ?: return
            val tipShowcaseViewBuilder = ShowcaseView.create(activity)
            TipShowcaseHelper.addTipToShowcase(
                    identifier = "TVGUIDE_FAV",
                    translator = translator,
                    flavorConstantsKt = flavorConstants,
                    view = favourite_button,
                    showcase = tipShowcaseViewBuilder
            )
            tipShowcaseViewBuilder.show()
        }

        fun release() {
            programs_container.release()
        }

        private fun onFavouriteClick(channel: BouquetChannelModel, view: View) {
            itemView.viewScope.launch {
                toggleFavourite(channel)
            }
        }

        private fun toggleFavourite(channel: BouquetChannelModel) {
            // The callback receives the requested state, the opposite of the current one. For
            // example, with isFavourite false it receives true, and on success the snackbar
            // reports added. On a false result, state, icon and snackbar stay unchanged.
            val wasAdded = onFavouriteClicked(channel, !isFavourite)
            if (wasAdded) {
                // The negated flag is the requested state, read before isFavourite is refreshed
                // below.
                showFavouriteToast(!isFavourite)
                updateFavouriteState(channel.channelAsset.id)
                updateFavouriteIcon()
            }
        }

        private fun showFavouriteToast(isFavorite: Boolean) {
            val toastTextKey = if (isFavorite) "sg.ui.notification.favorite.added" else "sg.ui.notification.favorite.removed"
            val message = translator.translate(toastTextKey)
            DialogUtils.showSnackbar(itemView, message)
        }

        /**
         * Only the id is sent; the new flag is reread from the viewModel rather than assumed to
         * have flipped.
         */
        private fun updateFavouriteState(newFav: String) {
            viewModel?.updateFavourite(newFav)
            isFavourite = viewModel?.getFavouriteIds()?.contains(newFav) ?: false
        }

        private fun updateFavouriteIcon() {
            val colorId = if (isFavourite) ThemeR.color.red else ThemeR.color.white
            // Glyph code and colour are both chosen from isFavourite: red with one glyph, white
            // with the other.
            favourite_button.setIconWithColor(if (isFavourite) "e917" else "e916", color = ResourcesCompat.getColor(favourite_button.context.resources, colorId, null))
        }
    }

    class ChannelDiffCallback : DiffUtil.ItemCallback<BouquetChannelModel>() {
        /**
         * Identity is the channel asset id, so a channel whose other fields change is rebound in
         * place rather than removed and reinserted.
         */
        override fun areItemsTheSame(oldItem: BouquetChannelModel, newItem: BouquetChannelModel) =
                (oldItem.channelAsset.id == newItem.channelAsset.id)

        /**
         * Relies on BouquetChannelModel equality, so any difference it detects triggers a rebind.
         */
        override fun areContentsTheSame(oldItem: BouquetChannelModel, newItem: BouquetChannelModel) =
                (oldItem == newItem)
    }
}
