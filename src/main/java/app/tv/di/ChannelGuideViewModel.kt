/*
 * Holds the channel guide screen's state: it narrows the bouquet channel list through the active
 * filters, sets a label from asset label rules on each channel's asset, and turns scroll positions
 * into a code for which day-switch buttons to show. The selected day comes from the first time
 * filter, falling back to today. Each scroll update is compared against that day in whole days
 * before a code is posted to dayButtonsState. Channels, filters and favourite ids are all read
 * through the base view model.
 */
package app.tv.di

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import app.core.BouquetController
import app.core.CacheController
import app.core.EntitlementsRepository
import app.core.EpgController
import app.core.RecordingsController
import app.di.module.AppPreferences
import app.di.module.BroadcastIntentMap
import app.di.translation.AssetLabelsProvider
import app.helpers.containsSafe
import app.locale.di.ChannelFilter
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.stopmarker.TvApiService
import favourites.FavouritesRepository
import features.AppConfigProvider
import java.util.Locale
import npvr.NpvrManager
import org.joda.time.Days
import org.joda.time.LocalDate
import dateformat.DateFormatUtils
import viewmodels.BaseViewModel
import kotlinx.coroutines.flow.StateFlow

class ChannelGuideViewModel(
    tvApiTransaction: TvApiService,
    bouquetController: BouquetController,
    epgController: EpgController,
    entitlementsController: EntitlementsRepository,
    recordingsController: RecordingsController,
    remindersController: CacheController,
    assetLabelsProvider: AssetLabelsProvider,
    favouritesManager: FavouritesRepository,
    npvrManager: NpvrManager,
    flavorConstants: AppConfigProvider,
    sharedPrefs: AppPreferences,
    private val preferredLocale: StateFlow<Locale>,
    val broadcastIntentMap: BroadcastIntentMap,
) : BaseViewModel<BouquetChannelModel>(
    tvApiTransaction,
    bouquetController,
    epgController,
    entitlementsController,
    recordingsController,
    remindersController,
    assetLabelsProvider,
    favouritesManager,
    npvrManager,
    flavorConstants,
    sharedPrefs,
) {

    /**
     * Holds the code last posted by updateDayButtonsState: -1, 0, 1 or 2; it stays unchanged when
     * no case matches.
     */
    val dayButtonsState = MutableLiveData<Int>()
    var horizontalLayoutState: Parcelable? = null
    var referenceLinePosition: Int = 0
    var scrollTimeStampModel: ScrollTimestamp =
        ScrollTimestamp.ChannelTimestamp(System.currentTimeMillis())
        private set

    /**
     * Recomputed on every read from the current filters, so it follows the time filter as soon as
     * that filter changes.
     */
    val selectedDayMillis: Long
        get() {
            return getFilters().filterIsInstance<ChannelFilter.TimeFilter>().firstOrNull()?.getTimestamp()
                ?: DateFormatUtils.todayCalendar().timeInMillis
        }

    private fun updateDayButtonsState(model: ScrollTimestamp.ScrollActionState) {
        with(model) {
            // Positive when the scroll timestamp falls on a later local date than the selected
            // day; for example, a selected Monday and a Tuesday timestamp give 1.
            val daysDifference = Days.daysBetween(
                LocalDate(selectedDayMillis),
                LocalDate(timestamp)
            ).days
            // Cases are tried in order and the first match wins: top and bottom visible with a
            // difference of 0 gives -1, not 2. Only bottom visible with a difference of 1 gives 1;
            // with a difference of 3 nothing matches and the old value stays.
            when {
                shouldShowTopButton(isTopButtonVisible, daysDifference) -> dayButtonsState.value = -1
                areBothButtonsHidden(isTopButtonVisible, isBottomButtonVisible) -> dayButtonsState.value = 0
                shouldShowBottomButton(isBottomButtonVisible, daysDifference) -> dayButtonsState.value = 1
                areBothButtonsVisible(isTopButtonVisible, isBottomButtonVisible) -> dayButtonsState.value = 2
            }
        }
    }

    private fun matchesFilter(
        filter: ChannelFilter,
        isInFavorites: Boolean,
        isAvailable: Boolean
    ): Boolean {
        // Only availability and favourites filters can reject a channel; every other filter type,
        // time filters included, accepts all channels.
        return when (filter) {
            is ChannelFilter.AvailableOnlyFilter -> isAvailable

            is ChannelFilter.FavouritesFilter -> isInFavorites

            else -> true
        }
    }

    private fun areBothButtonsHidden(isTopButtonVisible: Boolean, isBottomButtonVisible: Boolean) =
        !isTopButtonVisible && !isBottomButtonVisible

    private fun areBothButtonsVisible(isTopButtonVisible: Boolean, isBottomButtonVisible: Boolean) =
        isTopButtonVisible && isBottomButtonVisible

    /**
     * Evaluates as (visible and same day) or one day ahead, so a difference of 1 matches even when
     * the bottom button is hidden.
     */
    private fun shouldShowBottomButton(isBottomButtonVisible: Boolean, daysBetween: Int) =
        isBottomButtonVisible && daysBetween == 0 || daysBetween == 1

    /**
     * Likewise (visible and same day) or one day behind, so a difference of -1 matches whatever
     * the visibility.
     */
    private fun shouldShowTopButton(isTopButtonVisible: Boolean, daysBetween: Int) =
        isTopButtonVisible && daysBetween == 0 || daysBetween == -1

    override fun getFilteredChannels(): List<BouquetChannelModel> {
        val channelList = getChannels()
        // A channel stays only if every filter accepts it; with no filters every channel stays.
        // Favourite ids are fetched again for each filter check.
        return channelList.filter { bouquetChannel ->
            getFilters().all { filter ->
                matchesFilter(
                    filter,
                    getFavouriteIds().containsSafe(bouquetChannel.channelAsset.id),
                    bouquetChannel.isAvailable
                )
            }
        }
    }

    override fun applyAssetLabels(
        channel: BouquetChannelModel,
        rules: AssetLabelsRules
    ): BouquetChannelModel {
        val asset = channel.channelAsset
        // The label is chosen from the asset, then copied onto it by its runtime type; assets of
        // any other type are returned without a label change.
        val label = rules.getMatchingLabel(asset)
        return channel.copy(
            channelAsset = when (val current: Any = asset) {
                is ShortChannel -> current.copy(assetLabel = label)
                is ShortEpg -> current.copy(assetLabel = label) as ShortChannel
                is ShortVod -> current.copy(assetLabel = label) as ShortChannel
                is ShortSeriesVod -> current.copy(assetLabel = label) as ShortChannel
                else -> asset
            }
        )
    }

    fun onDayModelChanged(model: ScrollTimestamp.ScrollActionState) {
        updateDayButtonsState(model)
    }

    companion object {
    }
}
