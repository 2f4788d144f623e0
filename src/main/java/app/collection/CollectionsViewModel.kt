/*
 * Loads the rows for a navigation component each time a reload event arrives. Rows with age 18 or
 * higher are dropped, and the rest are posted to collectionRows. Each reload call cancels the
 * previous collector, so only one runs at a time.
 */
package app.collection

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.components.CollectionComponent
import app.norvator.tv.norvator.model.tvapi.components.PvrComponent
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation
import app.stopmarker.TvApiService
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CollectionsViewModel(
    private val transaction: TvApiService,
    private val reloadEvent: Flow<Unit>,
    private val preferredLocale: StateFlow<Locale>
) : ViewModel() {
    val collectionRows = MutableLiveData<LibraryCollectionRows>()
    private var reloadJob: Job? = null

    fun reload(nav: UiNavigation) {
        reloadJob?.cancel()
        // No load happens until reloadEvent emits, and every emission fetches again for the same
        // nav.
        reloadJob = reloadEvent.onEach { loadRowsInternal(nav) }.launchIn(viewModelScope)
    }

    fun getPreferredLocale(): Locale = preferredLocale.value

    private suspend fun loadRowsInternal(component: UiNavigation) {
        val collections = when (component) {
            is PvrComponent -> fetchPvrCollections(component)
            is CollectionComponent -> fetchCollections(component)
            else -> null
        }
        // For components other than PVR or collection, collections is null and nothing is posted,
        // so the previous value stays. postValue allows posting from the coroutine.
        collections?.filter { it.age < 18 }?.toMutableList()?.let { noAdult ->
            collectionRows.postValue(LibraryCollectionRows(noAdult))
        }
    }

    private suspend fun fetchCollections(cmp: CollectionComponent) =
        transaction.collectionRows(cmp.name!!, cmp.group, cmp.sort, null).data

    private suspend fun fetchPvrCollections(cmp: PvrComponent) = run {
        val libraryRows = transaction.libraryRows(cmp.name!!)
        val root = cmp.root
        when {
            // With a non-blank root, only rows keyed by root are kept and their subrows are
            // joined. For example, root x over rows x with [a, b] and y gives [a, b]. Otherwise
            // all library rows are returned.
            root?.isNotBlank() == true -> libraryRows.data?.filter { it.key == root }?.mapNotNull { it.subrows }?.flatten()
            else -> libraryRows.data
        }
    }
}
