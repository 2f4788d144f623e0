package app.ui

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Fires onLoadMore when the last rows come within visibleThreshold of the end, and stays quiet
 * until the item count grows again.
 */
abstract class EndlessScrollListener /**
 * Constructor
 *
 * @param visibleThreshold will determine how many rows it should count from the bottom
 */
(
        /**
         * It's just a `LinearLayoutManager` which is nicely wrapped
         */
        private val mLinearLayoutManager: LinearLayoutManager,
        /**
         * visibleThreshold will determine how many rows it should count from the bottom
         */
        private val visibleThreshold: Int) : androidx.recyclerview.widget.RecyclerView.OnScrollListener()
{
    /**
     * Current loading state. `true` indicates we're loading for items.
     */
    private var loading = true

    /**
     * Cached version of the current total item count. Used to detect changes in dataset.
     */
    private var previousTotalItemCount: Int = 0

    fun resetPaging()
    {
        // The next scroll that crosses the threshold loads again, even if the list was emptied.
        loading = false
        previousTotalItemCount = 0
    }

    fun setLoading(loading: Boolean)
    {
        this.loading = loading
    }

    override fun onScrolled(view: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int)
    {
        val firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition()
        val visibleItemCount = view.childCount
        val totalItemCount = mLinearLayoutManager.itemCount
        // Both deltas are zero only in the call RecyclerView makes after a layout pass, so a layout
        // alone never starts a load.
        val isLayoutPass = dx == 0 && dy == 0

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the total item count.
        if (loading && totalItemCount > previousTotalItemCount)
        {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && !isLayoutPass && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold)
        {
            // Example: 50 items, 10 visible, first visible 35 and threshold 5 gives 40 <= 40, so
            // it loads.
            onLoadMore()
            // Set after the call so later scroll events don't fire again until the item count
            // grows.
            loading = true
        }
    }

    /**
     * Defines the process for actually loading more data
     */
    abstract fun onLoadMore()
}
