package app.di.factory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.EpgController
import app.di.module.AppPreferences
import app.di3.Translator
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.getData
import app.stopmarker.TvApiService
import app.tabs.TabModel
import favourites.FavouritesRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import translations.NewTranslationsEvent

/**
 * Live TV screen state: the rows of the live TV collection, one tab per row (a row without a query
 * shows the bouquet's channels), the channels on air and the tab and scroll position to restore.
 */
internal class LiveTvPresenter(
    private val tvApiTransaction: TvApiService,
    private val epgController: EpgController,
    private val livetvCollection: String,
    private val translator: Translator,
    private val processResumedEvent: SharedFlow<Unit>,
    private val sharedPrefs: AppPreferences,
    private val favouritesManager: FavouritesRepository,
    private val dispatcher: CoroutineDispatcher,
    private val newTranslationsEvent: NewTranslationsEvent
) : ViewModel() {

    private val rows = MutableLiveData<LibraryCollectionRows>()
    val liveTvRows: LiveData<LibraryCollectionRows> = rows

    val liveTvTabs = mutableListOf<TabModel>()

    /** The app language, read again each time new translations are stored. */
    val languageChanges: Flow<String> = newTranslationsEvent.map { sharedPrefs.languageCode }
    var currentLanguage: String? = null

    var selectedTabIndex = 0
        private set
    var savedScrollX = 0
        private set

    private val channels = MutableLiveData<ViewState<List<BouquetChannelModel>>>(ViewState.Loading())

    init {
        loadRows()
        // Channels change their programme on air while the app is away.
        viewModelScope.launch { processResumedEvent.collect { if (liveTvTabs.isNotEmpty()) loadChannels() } }
    }

    private fun loadRows() {
        viewModelScope.launch(dispatcher) {
            tvApiTransaction.collectionRows(livetvCollection, null, null, null).getData()?.let {
                rows.postValue(LibraryCollectionRows(it))
            }
        }
    }

    private fun loadChannels() {
        viewModelScope.launch(dispatcher) {
            val state = try {
                val list = epgController.loadBouquetChannels()
                if (list.isEmpty()) ViewState.Empty() else ViewState.Populated(list)
            } catch (e: Exception) {
                ViewState.ThrowableError(e)
            }
            channels.postValue(state)
        }
    }

    /** Builds the tabs once; a cleared tab list is built again from the next rows. */
    fun updateCollections(collections: List<CollectionRow>) {
        if (liveTvTabs.isNotEmpty()) return
        collections.forEach { row ->
            val title = row.title ?: translator.translate(row.label)
            liveTvTabs += if (row.query.isBlank()) TabModel(title, channels = channels) else TabModel(title, row)
        }
        if (liveTvTabs.any { it.channels != null }) loadChannels()
    }

    fun getChannelNumber(channelId: String): Int? =
        (channels.value as? ViewState.Populated)?.data
            ?.firstOrNull { it.channelAsset.id == channelId }?.channelAsset?.lcn

    /** Remembered as the last channel, which playback tunes to. */
    fun selectChannel(channelNumber: Int, channelId: String) {
        sharedPrefs.setLastChannelNumber(channelNumber)
    }

    fun saveSelectedTab(index: Int) {
        selectedTabIndex = index
    }

    fun saveScrollX(scrollX: Int) {
        savedScrollX = scrollX
    }
}
