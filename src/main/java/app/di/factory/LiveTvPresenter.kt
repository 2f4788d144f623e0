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
import app.norvator.tv.norvator.model.tvapi.LibraryCollection
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.getData
import app.stopmarker.TvApiService
import app.tabs.TabModel
import favourites.FavouritesRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import translations.NewTranslationsEvent

/**
 * The live TV screen: the rows of the live TV collection ([livetvCollection]) as tabs, reloaded
 * when the app comes back and when new translations arrive; the bouquet's channel numbers for
 * zapping; the app language, and where the tabs were left.
 */
class LiveTvPresenter(
    private val tvApiTransaction: TvApiService,
    private val epgController: EpgController,
    private val livetvCollection: String,
    private val translator: Translator,
    processResumedEvent: SharedFlow<Unit>,
    private val sharedPrefs: AppPreferences,
    private val favouritesManager: FavouritesRepository,
    private val dispatcher: CoroutineDispatcher,
    newTranslationsEvent: NewTranslationsEvent,
) : ViewModel() {

    private val _liveTvRows = MutableLiveData<LibraryCollectionRows>()
    val liveTvRows: LiveData<LibraryCollectionRows> = _liveTvRows

    /** One tab per collection row, made once from the first rows loaded. */
    val liveTvTabs = ArrayList<TabModel>()

    val languageChanges: Flow<String> = sharedPrefs.asPreferencesFlow { languageCode }
    var currentLanguage: String? = null

    var selectedTabIndex = 0
        private set
    var savedScrollX = 0
        private set

    private var channels: List<BouquetChannelModel> = emptyList()

    init {
        load()
        viewModelScope.launch { processResumedEvent.collect { load() } }
        viewModelScope.launch { newTranslationsEvent.collect { load() } }
    }

    private fun load() {
        viewModelScope.launch {
            val rows = withContext(dispatcher) {
                tvApiTransaction.libraryCollectionRows(LibraryCollection(livetvCollection)).getData()
            }
            channels = withContext(dispatcher) { epgController.loadBouquetChannels() }
            rows?.let { _liveTvRows.value = it }
        }
    }

    fun updateCollections(collections: List<CollectionRow>) {
        if (liveTvTabs.isNotEmpty()) return
        liveTvTabs += collections.map { row ->
            TabModel(title = translator.translate(row.title ?: row.label), collectionRow = row)
        }
    }

    /** The number of the bouquet's channel [channelId]; null when it isn't in the bouquet. */
    fun getChannelNumber(channelId: String): Int? = channels.firstOrNull { it.channelAsset.id == channelId }?.channelAsset?.lcn

    /** The channel zapping starts from. */
    fun selectChannel(channelNumber: Int, channelId: String) {
        sharedPrefs.setLastChannelNumber(channelNumber)
    }

    fun saveSelectedTab(index: Int) {
        selectedTabIndex = index.coerceAtLeast(0)
    }

    fun saveScrollX(scrollX: Int) {
        savedScrollX = scrollX
    }
}
