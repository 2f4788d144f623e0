/*
 * Drives the search screen through a single state flow. search() cancels any request still running
 * and drops saved scroll positions. A query that is too short publishes Empty at once; a longer
 * one publishes Loading, then the API outcome mapped to a view state. clear() resets the query,
 * scroll data and state to null.
 */
package app.ui.collection

import android.os.Parcelable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di3.AppFeatureLevel
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.seasonlabel.SeasonLabelProvider
import app.stopmarker.TvApiService
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Search screen state, shared with the hosting activity: the query, its result rows, and the
 * scroll positions to restore. Queries under three characters are not sent (Empty).
 */
class LiveTvViewModel @Inject constructor(
    private val tvApiTransaction: TvApiService,
    val seriesVodSubtitleProvider: SeasonLabelProvider,
    @AppFeatureLevel private val featureLevel: Int
) : ViewModel() {

    /** Null until the first search, or after [clear]. */
    private val state = MutableStateFlow<ViewState<List<CollectionRow>>?>(null)
    private var query = ""
    /**
     * Cancelled before each new search, so a slower earlier response cannot overwrite newer state.
     */
    private var searchJob: Job? = null

    var savedLayoutState: Parcelable? = null
    var isActive = false
    /**
     * Keyed per row; emptied on every search and clear because the positions belong to the old
     * rows.
     */
    val scrollStates = HashMap<String, Parcelable?>()

    /** Rows slide in only for the first results of a screen that is showing. */
    val shouldAnimateItems: Boolean get() = isActive

    fun viewState(): Flow<ViewState<List<CollectionRow>>?> = state

    fun getQuery(): String = query

    fun getSourceId(): Int = featureLevel

    fun updateQuery(query: String) {
        this.query = query
    }

    fun search(query: String, category: String?, assetId: String?) {
        updateQuery(query)
        searchJob?.cancel()
        scrollStates.clear()
        // For example, "ab" (length 2) publishes Empty and sends no request.
        if (query.length < MIN_QUERY_LENGTH) {
            state.value = ViewState.Empty()
            return
        }
        // Set before the request, so shouldAnimateItems is already true when the results arrive.
        isActive = true
        state.value = ViewState.Loading()
        searchJob = viewModelScope.launch {
            // Rows with null or empty assets are dropped. Of three rows with only one holding
            // assets, one row is Populated; if none hold assets, the result is NoResults.
            state.value = when (val result = tvApiTransaction.searchCollectionRows(query, category, assetId)) {
                is SuccessResult -> result.data.filter { !it.assets.isNullOrEmpty() }
                    .let { rows -> if (rows.isEmpty()) ViewState.NoResults() else ViewState.Populated(rows) }
                is ErrorResult -> ViewState.ThrowableError(result.throwable)
                is NorvatorErrorResult -> ViewState.NorvatorError(result.error)
            }
        }
    }

    fun clear() {
        searchJob?.cancel()
        query = ""
        scrollStates.clear()
        savedLayoutState = null
        // Null rather than Empty, so observers can tell a cleared screen from a query that was too
        // short.
        state.value = null
    }

    companion object {
        private const val MIN_QUERY_LENGTH = 3
    }
}
