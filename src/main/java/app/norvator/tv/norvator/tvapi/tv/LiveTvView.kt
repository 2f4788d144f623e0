/*
 * A LinearLayout that inflates a tab strip and a ViewPager2. After bind, it fetches a
 * LiveTvPresenter from the given store owner and rebuilds the pager every time liveTvRows emits.
 * Page clicks arrive through adapterCallback and go to the ItemActionListener passed to bind; a
 * click on a channel id becomes a channel selection on the presenter instead. A language change
 * clears the tabs, resets LiveTvViewModel and asks the listener to refresh. The selected tab and
 * the strip's scroll are saved on detach and restored on the next pager setup, and pager layout
 * changes report a derived available height.
 */
package app.norvator.tv.norvator.tvapi.tv

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.Display
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager2.widget.ViewPager2
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.di.ResourceIds
import app.di.ViewIds
import app.di.factory.ItemActionListener
import app.di.factory.LiveTvPresenter
import app.di.factory.ListType
import app.di.factory.isUserInputEnabled
import app.helpers.bindScopeToView
import app.tabs.TabModel
import app.ui.extensions.resetTabLayout
import extensions.findViewHolderAt
import app.ui.extensions.applyTabStyle
import extensions.setupWindowInsets
import collection.CollectionTabAdapter
import collection.CollectionTabViewHolder
import collection.CollectionView
import collection.LiveTvViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import livetv.LiveTvAdapter
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import res.DimenRes

class LiveTvView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Assigned in init only after inflate, because findViewById can find these views only once the
     * layout is attached to this view.
     */
    private val tabLayout: TabLayout
    private val viewPager: ViewPager2
    /**
     * Created on the first bind and kept afterwards, so later binds reuse the same presenter
     * instance.
     */
    private var viewModel: LiveTvPresenter? = null
    /**
     * Set by bind and cleared on detach; every use goes through a safe call, so events arriving
     * after detach are dropped.
     */
    private var liveTvCallback: ItemActionListener? = null

    init {
        inflate(context, ResourceIds.liveTvView, this).let {
            it.setupWindowInsets()
        }
        tabLayout = findViewById(ViewIds.liveTvTabLayout)
        viewPager = findViewById(ViewIds.liveTvViewPager)
    }

    /**
     * Guards positions past the end of the list, for example position 3 with three tabs gives an
     * empty title.
     */
    private fun getTabTitle(liveTvTabs: List<TabModel>, position: Int): String =
        when {
            liveTvTabs.size <= position -> ""
            else -> liveTvTabs[position].title
        }

    /**
     * Turns page clicks into listener calls: asset clicks and channel clicks both become
     * onAssetSelected, and a channel click passes its channelAsset.
     */
    private val adapterCallback = object : LiveTvAdapter.AssetCallback {
        override fun onAssetClicked(asset: ShortAsset) {
            liveTvCallback?.onAssetSelected(asset)
        }

        override fun onChannelClicked(model: BouquetChannelModel) {
            liveTvCallback?.onAssetSelected(model.channelAsset)
        }

        override fun onAssetLongClicked(asset: ShortAsset) {
            liveTvCallback?.onAssetLongPressed(asset)
        }

        override fun onChannelIdClicked(channelId: String) {
            // Select the channel only when a channel number is known for the channel id
            viewModel?.getChannelNumber(channelId)?.let { channelNumber ->
                viewModel?.selectChannel(channelNumber, channelId)
            }
        }
    }

    /**
     * Runs on each liveTvRows emission and does nothing when the presenter or its tab list is null
     * or the list is empty.
     */
    private fun setupViewPager(
        collectionRows: LibraryCollectionRows,
        lifecycleOwner: LifecycleOwner,
        viewModelStoreOwner: ViewModelStoreOwner,
        uiType: ListType,
    ) {
        viewModel?.liveTvTabs?.let {
            if (it.isEmpty()) return
            // A fresh adapter is built every time, so the pages are recreated from the current
            // tabs and the rows' image type.
            viewPager.adapter = CollectionTabAdapter(
                tabModels = it,
                adapterCallback = adapterCallback,
                viewModelStoreOwner = viewModelStoreOwner,
                lifecycleOwner = lifecycleOwner,
                imageType = collectionRows.imageType,
                adapterType = uiType,
            )
            viewPager.isUserInputEnabled =
                uiType.isUserInputEnabled // Swiping depends on the list type
            // bind the TabLayout with ViewPager2
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                tab.text = getTabTitle(it, position)
            }.attach()

            // Watch for layout changes
            watchLayoutChanges()

            // Reset and style come after attach, because attach fills the TabLayout with tabs from
            // the adapter.
            tabLayout.apply {
                resetTabLayout()
                applyTabStyle()
            }

            // Scroll back to saved tab position
            viewModel?.let { vm ->
                tabLayout.apply {
                    // getTabAt returns null for an index past the tab count, so an out-of-range
                    // saved index selects no tab here.
                    getTabAt(vm.selectedTabIndex)?.select()
                    scrollX = vm.savedScrollX
                }
                // false jumps straight to the page without a smooth-scroll animation.
                viewPager.setCurrentItem(vm.selectedTabIndex, false)
            }
        }
    }

    /**
     * collectLatest cancels any unfinished handling of an older language when a newer one arrives.
     */
    private fun collectChannelFlow(
        itemActionListener: ItemActionListener,
        viewModelStoreOwner: ViewModelStoreOwner,
    ) {
        // Reset the live tabs when the language changes
        bindScopeToView().launch {
            viewModel?.let { model ->
                model.languageChanges.collectLatest { language ->
                    if (model.currentLanguage != null) { // Need this to ignore first emission
                        // For example, a stored "en" followed by "de" clears the tabs, resets
                        // LiveTvViewModel and refreshes, while a repeated "en" does nothing.
                        if (model.currentLanguage != language) {
                            // If there's a change reset the live tabs
                            viewModel?.liveTvTabs?.clear()
                            // Get the viewModel and refresh
                            ViewModelProvider(
                                viewModelStoreOwner,
                                ExApplication.appComponent.viewModelFactory,
                            ).get(LiveTvViewModel::class.java).reset()

                            itemActionListener.onRefresh()
                        }
                    }
                    // Stored in every case after the check, so the first emission only records the
                    // language.
                    model.currentLanguage = language
                }
            }
        }
    }

    /**
     * Kept in a field so the same instance can be removed before it is added again.
     */
    private val layoutChangeListener =
        View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            reportAvailableHeight(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }

    /**
     * Removing before adding leaves a single registration, even though setupViewPager calls this
     * on every emission.
     */
    private fun watchLayoutChanges() {
        // Watch for layout changes to calculate available height
        viewPager.removeOnLayoutChangeListener(layoutChangeListener)
        viewPager.addOnLayoutChangeListener(layoutChangeListener)
    }

    /**
     * Ignores the bounds the listener passes. It uses the display height, the pager's current
     * height and a dimension offset, and it requires the view's context to be an Activity for the
     * windowManager cast.
     */
    private fun reportAvailableHeight(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Calculate the available height for the ViewPager2
        val windowManager = (context as Activity).windowManager
        val display: Display = windowManager.defaultDisplay
        val size = android.graphics.Point()
        display.getSize(size)
        val height: Int = size.y
        val heightOfViewPager2 =
            height - viewPager.height + resources.getDimensionPixelSize(DimenRes.liveTvHeightOffset)
        // The value is below the display height only when the offset is smaller than the pager
        // height. For example, 1080 − 700 + 40 = 420 is reported, while a zero-height pager gives
        // 1120 and nothing is reported.
        val availableHeight: Int? = if (heightOfViewPager2 < height) {
            heightOfViewPager2
        } else {
            null
        }
        // Report the available height to the callback
        availableHeight?.let { liveTvCallback?.onHeightChanged(it) }
    }

    /**
     * Registers the observer and the language collector each time it is called, using whatever
     * presenter was created on the first call.
     */
    fun bind(
        viewModelStoreOwner: ViewModelStoreOwner,
        lifecycleOwner: LifecycleOwner,
        uiType: ListType,
        itemActionListener: ItemActionListener,
    ) {
        liveTvCallback = itemActionListener
        if (viewModel == null) {
            viewModel = ViewModelProvider(
                viewModelStoreOwner,
                ExApplication.appComponent.viewModelFactory,
            ).get(LiveTvPresenter::class.java)
        }
        viewModel?.liveTvRows?.observe(lifecycleOwner) { rows ->
            // If there are no collections, we don't try to update.
            if (rows.collections.isNotEmpty()) {
                // Collections are updated only when the rows contain some, but the pager below is
                // rebuilt either way.
                viewModel?.updateCollections(rows.collections)
            }
            setupViewPager(rows, lifecycleOwner, viewModelStoreOwner, uiType)
        }
        collectChannelFlow(itemActionListener, viewModelStoreOwner)
    }

    fun scrollToProgram(channelId: String, programId: String) {
        // Looks only at the page at adapter position 0; nothing happens if that holder doesn't
        // exist yet or its item view isn't a CollectionView.
        bindScopeToView().launch {
            (viewPager.findViewHolderAt(0) as CollectionTabViewHolder?)?.itemView?.let {
                (it as? CollectionView)?.scrollToItem(
                    channelId = channelId,
                    programId = programId,
                )
            }
        }
    }

    /**
     * Saves the tab index and strip scroll for the restore in setupViewPager, then drops the
     * listener.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewModel?.let {
            it.saveSelectedTab(tabLayout.selectedTabPosition)
            it.saveScrollX(tabLayout.scrollX)
        }
        liveTvCallback = null
    }

    /**
     * Changes only the tab strip's alpha; the pager keeps its own.
     */
    fun setTabsAlphaAndHeight(alpha: Float) {
        tabLayout.alpha = alpha
    }

}
