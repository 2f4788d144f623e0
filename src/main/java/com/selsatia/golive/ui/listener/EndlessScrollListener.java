package com.selsatia.golive.ui.listener;

import android.widget.AbsListView;

import com.selsatia.golive.utils.Log;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private static final String TAG = EndlessScrollListener.class.getSimpleName();
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    private boolean isEnabled;
    private int targetTotalItemCount = 0;

    /**
     * isEnabled starts false, so nothing loads until setEnabled(true) is called.
     */
    public EndlessScrollListener(int visibleThreshold, int startPageFrom) {
        this.visibleThreshold = visibleThreshold;
        this.currentPage = startPageFrom;
    }

    /**
     * loading starts true, so the next growth of the list is counted as the arrival of a page.
     */
    public void reset(int targetTotalItemCount, int startPageFrom) {
        this.targetTotalItemCount = targetTotalItemCount;
        this.currentPage = startPageFrom;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // An empty list gives -1 here.
        int lastItemIndex = totalItemCount - 1;
        if (!isEnabled) {
            return;
        }

        // Once the item count reaches the target count, nothing more is requested.
        if (totalItemCount >= targetTotalItemCount) {
            loading = false;
            return;
        }

        // A list that grew past the recorded size means the pending page has arrived, so the page
        // counter advances.
        if (loading && (lastItemIndex > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = lastItemIndex;
            currentPage++;
        }

        // Loads when few items remain below the visible window. Example: 40 items (last index 39),
        // 10 visible, first 25, threshold 5: 39 - 10 = 29 <= 30, so it loads.
        if (!loading && ((lastItemIndex - visibleItemCount) <= (firstVisibleItem + visibleThreshold))) {
            Log.v(TAG, " onLoadMore = ");
            onLoadMore(currentPage, lastItemIndex);
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
