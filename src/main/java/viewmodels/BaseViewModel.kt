package viewmodels

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.BouquetController
import app.core.CacheController
import app.core.EntitlementsRepository
import app.core.EpgController
import app.core.RecordingsController
import app.di.core.AppComponentProvider
import app.di.module.AppPreferences
import app.di.translation.AssetLabelsProvider
import app.locale.di.ChannelFilter
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation
import app.norvator.tv.norvator.model.tvapi.data
import app.stopmarker.TvApiService
import favourites.FavouritesRepository
import features.AppConfigProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import livedata.SingleLiveEvent
import npvr.NpvrManager

/**
 * The channels of a channel screen (the guide): the bouquet with the asset labels applied, the
 * user's favourites, and the filters the user chose. Subclasses say which channels the filters
 * keep and how a label is put on a channel.
 */
abstract class BaseViewModel<T : BouquetChannelModel>(
    protected val tvApiTransaction: TvApiService,
    protected val bouquetController: BouquetController,
    protected val epgController: EpgController,
    protected val entitlementsController: EntitlementsRepository,
    protected val recordingsController: RecordingsController,
    protected val remindersController: CacheController,
    protected val assetLabelsProvider: AssetLabelsProvider,
    protected val favouritesManager: FavouritesRepository,
    protected val npvrManager: NpvrManager,
    protected val flavorConstants: AppConfigProvider,
    protected val sharedPrefs: AppPreferences,
) : ViewModel() {

    private val _channels = MutableLiveData<ViewState<List<T>>>()
    private var allChannels: List<T> = emptyList()
    private var filters: List<ChannelFilter> = emptyList()
    private var favouriteIds: List<String>? = null
    private val filterState = Bundle()
    private var initialized = false

    /** The filtered channels, published after each load and each filter change. */
    val channels: LiveData<ViewState<List<T>>> = _channels

    /** Fires when reminders, recordings or favourites changed and the rows must be drawn again. */
    val refreshEvent: LiveData<Unit> = SingleLiveEvent()

    /** The channel the list scrolls to on its next update; cleared once it has. */
    var focusedChannel: T? = null

    /** The channels the filters keep. */
    abstract fun getFilteredChannels(): List<T>

    /** [channel] with the label of the first rule its asset matches. */
    abstract fun applyAssetLabels(channel: T, rules: AssetLabelsRules): T

    /** Loads the channels and favourites once; later calls keep what is loaded. */
    fun initialize(component: UiNavigation) {
        if (initialized) return
        initialized = true
        _channels.value = ViewState.Loading()
        viewModelScope.launch {
            favouriteIds = favouritesManager.loadFavourites().data
            val rules = assetLabelsProvider.assetLabelsRules().first()
            @Suppress("UNCHECKED_CAST")
            allChannels = (epgController.loadBouquetChannels() as List<T>).map { applyAssetLabels(it, rules) }
            publish()
        }
    }

    fun getChannels(): List<T> = allChannels

    fun getFilters(): List<ChannelFilter> = filters

    /** A null list (no filter sheet yet) keeps the filters as they are. */
    fun setFilter(selected: List<ChannelFilter>?) {
        selected ?: return
        filters = selected.toList()
        if (initialized) publish()
    }

    fun getFavouriteIds(): List<String>? = favouriteIds

    /** Adds [id] to the favourites shown, or takes it out when it is there. */
    fun updateFavourite(id: String) {
        val ids = favouriteIds.orEmpty()
        favouriteIds = if (id in ids) ids - id else ids + id
    }

    /** Sends the favourite change of [model] to the server and reports it for [screenLabel]. */
    fun updateFavourite(model: BouquetChannelModel, isFavourite: Boolean, screenLabel: String) {
        viewModelScope.launch {
            favouritesManager.setFavourite(isFavourite, model.channelAsset.id)
        }
        AppComponentProvider.getAnalyticsTracker().trackPageToggle(screenLabel, isFavourite, model.channelAsset.title)
    }

    /** Guests and demo users have no favourites of their own. */
    fun isAnonymous(): Boolean = !sharedPrefs.isLoggedIn() || sharedPrefs.isDemoUser

    /** The saved state of the filter sheet; the same bundle each time. */
    fun filterBundle(): Bundle = filterState

    fun refreshReminders() {
        remindersController.clear()
        notifyRefresh()
    }

    suspend fun refreshFavorites() {
        favouritesManager.clear()
        favouriteIds = favouritesManager.loadFavourites().data
        if (initialized) publish()
        notifyRefresh()
    }

    fun refreshNpvr() {
        npvrManager.invalidateRecordings()
        notifyRefresh()
    }

    private fun notifyRefresh() {
        (refreshEvent as MutableLiveData<Unit>).value = Unit
    }

    private fun publish() {
        val filtered = getFilteredChannels()
        _channels.value = if (filtered.isEmpty()) ViewState.Empty() else ViewState.Populated(filtered)
    }
}
