/*
 * Pages a horizontal discovery row: the inherited endless-scroll logic, with a visible threshold
 * of 2, calls onLoadMore, which asks the view model for more assets for the row's query.
 */
package app.norvator.tv.norvator.tvapi.discovery

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.ui.EndlessScrollListener
import discovery.DiscoveryViewModel

/**
 * The layout manager must be a LinearLayoutManager or a subclass; a null or other manager makes
 * the cast throw at construction.
 */
class RowScrollListener(
    private val viewModel: DiscoveryViewModel,
    private val discoveryRow: DiscoveryRow,
    layoutManager: RecyclerView.LayoutManager?
) : EndlessScrollListener(layoutManager as LinearLayoutManager, visibleThreshold = 2) {
    /**
     * Paging requests pass isInitialLoad = false, unlike the row's initial request.
     */
    override fun onLoadMore() = viewModel.loadMoreAssets(discoveryRow.query, isInitialLoad = false)
}
