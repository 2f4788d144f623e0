/*
 * Backs a discovery screen: it loads a page of rows from the TV API and keeps a separately paged
 * asset list for each row, keyed by the row's query string. loadDiscovery re-fetches the page
 * whenever a resume event or new label rules arrive, then gives every row a fresh LiveData that
 * loadMoreAssets fills page by page. addDiscoveryRow arms a per-query refresh timer, and
 * deletable-type events reload the query that produced that type. Ads data is fetched once at
 * construction and replayed to late collectors.
 */
package discovery

import android.content.res.Resources
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import core.ExpirableItem
import core.createExpirable
import app.di.core.isTablet
import app.di.translation.AssetLabelsMapper
import app.di.translation.AssetLabelsProvider
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.avod.AvodData
import app.norvator.tv.norvator.model.discovery.DiscoveryPageData
import app.norvator.tv.norvator.model.discovery.DiscoveryTitleRow
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.handleViewState
import app.norvator.tv.norvator.model.tvapi.now
import app.stopmarker.TvApiService
import ads2.AdsRepository
import viewstate.value
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class DiscoveryViewModel(
    private val transaction: TvApiService,
    private val dataMapper: AssetLabelsMapper,
    private val processResumedEvent: Flow<Unit>,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val dispatcher: CoroutineDispatcher,
    private val markersEvent: MutableSharedFlow<Unit>,
    private val deletableEvent: MutableSharedFlow<DeletableType>,
    val featureLevel: Int,
    private val fetchAdsUseCase: AdsRepository
) : ViewModel() {

    /**
     * Falls back to defaultTitle in loadDiscovery, and is re-pointed at the new first row when its
     * first row is removed.
     */
    var discoveryTitleRow: DiscoveryTitleRow? = null
    var recyclerViewState: Parcelable? = null

    private val mutableViewState = MutableLiveData<ViewState<List<DiscoveryRow>>>()
    /**
     * One LiveData per row query; loads and reloads swap in a new instance, so observers must
     * fetch it again through getDiscoveryAssets, which returns null for unknown queries.
     */
    private val mutableDiscoveryAssets = mutableMapOf<String, MutableLiveData<ViewState<NextAssetsModel>>>()
    /**
     * The rules last applied, compared in loadDiscovery to skip redundant reposts and used to map
     * each newly loaded page.
     */
    private var assetLabels = AssetLabelsRules()

    val viewState: LiveData<ViewState<List<DiscoveryRow>>> = mutableViewState

    private val discoveryRows = ArrayList<DiscoveryRow>()
    /**
     * A read-only view of the same list, so it reflects later clear, addAll and remove calls.
     */
    val discoveryRowList: List<DiscoveryRow> = discoveryRows
    /**
     * Written from the coroutine on `dispatcher` and read by flow collectors; a later query with
     * the same deletable type overwrites the earlier one.
     */
    private val deletableTypeMap = ConcurrentHashMap<DeletableType, String>()
    /**
     * At most one refresh timer per query; each replacement or removal first calls
     * expireNow(false) on the old one.
     */
    private val _expirableMap = HashMap<String, ExpirableItem<DiscoveryRow>>()

    /**
     * Cancelled on each loadDiscovery so only one page pipeline runs.
     */
    private var discoveryJob: Job? = null

    val markersChanged: Flow<Unit> = markersEvent

    val nestedRecyclerViewState = mutableMapOf<String, Parcelable>()

    /**
     * replay = 1 lets collectors that subscribe after the fetch still receive the data.
     */
    private val _adsDataFlow = MutableSharedFlow<AvodData>(replay = 1)
    val adsDataFlow: Flow<AvodData> = _adsDataFlow

    init {
        startAdsFetch()
    }

    // Fetches the AVOD ads data once and emits it to the ads flow
    private fun startAdsFetch() {
        viewModelScope.launch {
            // A null result emits nothing, so adsDataFlow then never produces a value.
            val data = fetchAdsUseCase.fetchAds() ?: return@launch
            _adsDataFlow.emit(data)
        }
    }

    fun prefetchAds(urls: List<String>) {
        viewModelScope.launch { fetchAdsUseCase.sendTrackingUrls(urls) }
    }

    /**
     * A missing LiveData counts as neither, since the null-safe checks are false.
     */
    private fun isEmptyOrLoading(currentLiveData: MutableLiveData<ViewState<NextAssetsModel>>?) =
        currentLiveData?.value is ViewState.Empty || currentLiveData?.value is ViewState.Loading

    /**
     * Appends the newly mapped page to the already mapped assets: 5 held plus 5 fetched gives 10
     * assets, while nextAsset and the other fields come from the new result.
     */
    private suspend fun mergeNextAssets(
        result: NextAssetsModel,
        currentAssets: NextAssetsModel?,
        liveData: MutableLiveData<ViewState<NextAssetsModel>>,
        assetLabels: AssetLabelsRules
    ) {
        val newList = ArrayList<ShortAsset>((currentAssets?.assets?.size ?: 0) + result.assets.size).apply {
            if (currentAssets != null) addAll(currentAssets.assets)
            addAll(dataMapper.mapAssets(result.assets, assetLabels, true))
        }
        liveData.postValue(ViewState.Populated(result.copy(assets = newList)))
    }

    private fun loadNextAssets(query: String, model: NextAssetsModel?, data: MutableLiveData<ViewState<NextAssetsModel>>) {
        viewModelScope.launch(dispatcher) {
            // A null model requests the first page; the page size is 10 or 5.
            val result = transaction.searchAssets(query, model?.nextAsset, calculateItemsPerPage())
            val data1 = handleViewState(result, data) ?: return@launch
            // An empty page posts Empty, which makes loadMoreAssets refuse this query until its
            // LiveData is replaced.
            if (data1.assets.isEmpty()) {
                data.postValue(ViewState.Empty())
                return@launch
            }

            data1.deletableType?.let { deletableType -> deletableTypeMap[deletableType] = query }
            mergeNextAssets(data1, model, data, assetLabels)
        }
    }

    /**
     * Runs in the caller's scope and returns its Job; for each deletable type with a known query
     * it reloads that query and then passes the query to callback, ignoring unknown types.
     */
    fun observeDeletableTypes(scope: CoroutineScope, callback: (String) -> Unit): Job {
        return scope.launch {
            deletableEvent.collect { deletableType ->
                refreshByDeletableType(deletableType) {
                    val query = deletableTypeMap[deletableType]
                    if (query == null) return@refreshByDeletableType
                    callback(query)
                }
            }
        }
    }

    fun getDiscoveryAssets(query: String): LiveData<ViewState<NextAssetsModel>>? = mutableDiscoveryAssets[query]

    /**
     * Trace: a fresh LiveData has no value, so an initial load passes and fetches page one; later
     * calls continue only while the Populated model has a nextAsset, and nothing happens when the
     * query has no LiveData.
     */
    fun loadMoreAssets(query: String, isInitialLoad: Boolean) {
        val data = mutableDiscoveryAssets[query]
        val currentModel = (data?.value as? ViewState.Populated<NextAssetsModel>)?.data
        if (isEmptyOrLoading(data) || (currentModel?.nextAsset == null && isInitialLoad.not())) return
        // Set synchronously, so a second call made before the response arrives is blocked by
        // isEmptyOrLoading.
        data?.value = ViewState.Loading()
        loadNextAssets(query, currentModel, data ?: return)
    }

    fun showNoResults() {
        mutableViewState.value = ViewState.NoResults()
        // Afterwards getDiscoveryAssets returns null for every query; rows and timers are left as
        // they are.
        mutableDiscoveryAssets.clear()
    }

    fun notifyDeletableType(deletableType: DeletableType) {
        viewModelScope.launch { deletableEvent.emit(deletableType) }
    }

    private fun refreshByDeletableType(deletableType: DeletableType, refreshItemCallback: () -> Unit) {
        val query = deletableTypeMap[deletableType]
        if (query == null) return
        reloadDiscoveryAssets(query, refreshItemCallback)
    }

    /**
     * When the removed row was the title row's first row and rows remain, the title row is pointed
     * at the new first row; otherwise it keeps the removed one.
     */
    fun removeDiscoveryRow(discoveryRow: DiscoveryRow) {
        discoveryRows.remove(discoveryRow)
        _expirableMap[discoveryRow.query]?.expireNow(false)
        _expirableMap.remove(discoveryRow.query)
        val firstRow = discoveryRows.firstOrNull()
        if (discoveryTitleRow?.firstRow?.query == discoveryRow.query && firstRow != null) {
            discoveryTitleRow = discoveryTitleRow?.copy(firstRow = firstRow)
        }
    }

    fun addDiscoveryRow(discoveryRow: DiscoveryRow, refreshItemCallback: () -> Unit, viewLifecycleScope: CoroutineScope) {
        _expirableMap[discoveryRow.query]?.expireNow(false)
        _expirableMap.remove(discoveryRow.query)
        // The timer runs in the view's lifecycle scope, and when it fires reloadDiscoveryAssets
        // removes it, so no timer remains for the query until addDiscoveryRow is called again.
        _expirableMap[discoveryRow.query] = createExpirable(discoveryRow, discoveryRow.calculateRefreshDelaySeconds(), viewLifecycleScope) {
            reloadDiscoveryAssets(discoveryRow.query, refreshItemCallback)
        }
    }

    /**
     * Drops the query's timer, starts its first page on a brand-new LiveData, then calls
     * refreshItemCallback right away so the caller can rebind to it.
     */
    private fun reloadDiscoveryAssets(query: String, refreshItemCallback: () -> Unit) {
        _expirableMap[query]?.expireNow(false)
        _expirableMap.remove(query)
        mutableDiscoveryAssets[query] = MutableLiveData()
        mutableDiscoveryAssets[query]?.let { data ->
            data.value = ViewState.Loading()
            loadNextAssets(query, null, data)
        }
        refreshItemCallback()
    }

    private fun Result<DiscoveryPageData>.extractDiscoveryPage(
        liveData: MutableLiveData<ViewState<List<DiscoveryRow>>>
    ): Pair<DiscoveryTitleRow?, List<DiscoveryRow>>? {
        // Only a success yields the title row and rows; errors are posted to the view state, and
        // any other result returns null silently.
        when (this) {
            is SuccessResult -> return this.data.titleRow to this.data.rows
            is ErrorResult -> liveData.postValue(ViewState.ThrowableError(throwable))
            is NorvatorErrorResult -> liveData.postValue(ViewState.NorvatorError(error))
            else -> Unit
        }
        return null
    }

    fun loadDiscovery(discoveryName: String, defaultTitle: String?) {
        if (mutableViewState.value is ViewState.Loading) return

        discoveryJob?.cancel()
        // combine waits until both flows have emitted, then every resume or rules change triggers
        // a fetch; mapLatest cancels a fetch still in flight.
        discoveryJob = processResumedEvent
            .combine(assetLabelsProvider.assetLabelsRules()) { _, rules -> rules }
            .mapLatest { rules ->
                val result = transaction.discoveryPage(discoveryName)
                val (titleRow, rows) = result.extractDiscoveryPage(mutableViewState) ?: return@mapLatest
                // A null title row stays null.
                discoveryTitleRow = if (titleRow?.title.isNullOrBlank()) titleRow?.copy(title = defaultTitle) else titleRow

                // Skipping here keeps the per-row LiveData, and the pages already loaded into it,
                // when neither the rows nor the rules changed.
                if (mutableViewState.value?.value() == rows && this.assetLabels == rules) {
                    return@mapLatest
                }
                this.assetLabels = rules
                // Entries for queries missing from the new rows stay in the map.
                rows.forEach { discoveryRow -> mutableDiscoveryAssets[discoveryRow.query] =
                    MutableLiveData()
                }
                mutableViewState.postValue(ViewState.Populated(rows))
                discoveryRows.clear()
                discoveryRows.addAll(rows)
            }
            .launchIn(viewModelScope)
    }

    fun clearExpirables() {
        // Each timer is expired the same way as elsewhere, then the map is emptied.
        _expirableMap.keys.forEach { _expirableMap[it]?.expireNow(false) }
        _expirableMap.clear()
    }

    suspend fun fetchShortAsset(assetId: String): ShortAsset? = transaction.singleAssetWithDetails(assetId).data

    /**
     * Uses the system display metrics, not those of any activity.
     */
    private fun calculateItemsPerPage() = if (Resources.getSystem().displayMetrics.isTablet()) 10 else 5

    companion object

    // Seconds left until the row is due for a refresh, or 0 when it is already due or was never refreshed
    private fun DiscoveryRow.calculateRefreshDelaySeconds(): Int {
        // Example: refresh = 300 and the last refresh was 100,000 ms ago, so 300,000 - 100,000 =
        // 200,000 ms, which gives 200 + 1 = 201 seconds; the + 1 rounds truncated seconds up, so
        // 1,500 ms becomes 2.
        val timePassed = TimeUnit.SECONDS.toMillis(refresh) - now.minus(lastRefreshTimestamp)
        return if (timePassed > 0 && lastRefreshTimestamp != 0L) (TimeUnit.MILLISECONDS.toSeconds(timePassed) + 1).toInt() else 0
    }
}
