/*
 * Shows offline downloads in a list or grid and routes taps, long presses and bottom-sheet actions
 * to an activity-scoped DownloadViewModel. After the views are bound, several collectors read the
 * view model's flows while the view is resumed and push lists, progress and error events into the
 * DownloadsListAdapter. When the arguments hold a series id, the screen shows only that series and
 * leaves once it becomes empty; otherwise it shows every download. Selection state lives in the
 * adapter as an id-to-boolean map, which drives select-all, deletion and edit mode.
 */
package app.injection

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.extensions.shortenedText
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.components.DownloadComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.no_connection.NoConnectionActivity
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity
import app.norvator.tv.norvator.tvapi.ComponentFragment
import app.norvator.tv.norvator.tvapi.ComponentNavigator
import design.Dimens
import details.DownloadBottomSheet
import app.ui.DateLabelFormatter as DeviceUtils
import downloads.list.DownloadItemViewHolder
import downloads.list.DownloadsAdapterItem
import downloads.list.DownloadsListAdapter
import app.di.core.DialogUtils
import app.helpers.isEqualTo
import kotlinx.coroutines.launch
import app.di.ResourceIds
import app.di.ViewIds
import app.ui.sizing.ItemSizeCalculator
import spacing.SpacingItemDecoration
import spacing.getScreenPadding
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.getTitle
import tv.norvator.download_to_go.exoplayer.model.requiresConnection
import tv.norvator.download_to_go.exoplayer.model.toErrorCode
import tv.norvator.download_to_go.exoplayer.model.toErrorDescription
import util.getBrandColor
import util.getSafeSpaceMargin
import util.getScreenLabel
import util.getSpaceQuadruple
import util.openAssetDetails

class OfflineDownloadsFragment : ComponentFragment<DownloadComponent>(), ComponentFragment.AssetsFragmentCallbacks {

    /**
     * When the adapter is not grouping by series, the shared view model is cleared before the
     * usual back handling runs; if the adapter is null the comparison with false fails and nothing
     * is cleared.
     */
    override fun onBackPressed(): Boolean {
        if (downloadsListAdapter?.isGroupingEnabled() == false) viewModel.clear()
        return super.onBackPressed()
    }

    companion object {
        private const val SERIES_DOWNLOAD_ID = "seriesDownloadId"
    }

    private lateinit var viewModel: DownloadViewModel

    private var emptyView: ConstraintLayout? = null

    private var progressBar: ContentLoadingProgressBar? = null

    private var recyclerView: RecyclerView? = null

    private var brandColor: Int? = null

    /**
     * Stays null for the full list and is set by observeSeries; while it is set, both download
     * collectors filter their lists down to this series.
     */
    private var seriesId: String? = null

    /**
     * Forwards adapter events to the fragment; a long press first switches to edit mode and then
     * toggles the pressed item, so the first long press also selects it.
     */
    private val clickListener = object : DownloadsListAdapter.ClickListener {
        override fun onItemClick(offlineDownload: DownloadItem, currentState: Boolean, isSeriesGroupingEnabled: Boolean) {
            updateSelection(offlineDownload, currentState, isSeriesGroupingEnabled)
        }

        override fun onGroupClick(item: DownloadsAdapterItem, isSeriesGroupingEnabled: Boolean) {
            handleGroupSelection(item, isSeriesGroupingEnabled)
        }

        override fun onTitleClick(title: String, item: DownloadItem) {
            handleDownloadClick(title, item)
        }

        override fun onSelectionMap(items: List<DownloadItem>, isSeriesGroupingEnabled: Boolean): HashMap<String, Boolean> {
            return buildSelectionMap(items, isSeriesGroupingEnabled)
        }

        override fun onLongClick(offlineDownload: DownloadItem, currentState: Boolean, isSeriesGroupingEnabled: Boolean) {
            setEditMode()
            updateSelection(offlineDownload, currentState, isSeriesGroupingEnabled)
        }
    }

    private val downloadBottomSheetCallback = object : DownloadBottomSheet.DownloadBottomSheetCallback {
        override fun onDetails(download: DownloadItem) {
            // A series episode opens the details of its series, and a standalone asset opens its
            // own details.
            requireContext().openAssetDetails(download.download.asset.seriesId
                    ?: download.download.asset.id, context?.getScreenLabel())
        }

        override fun onWatch(download: DownloadItem) {
            openOfflinePlayer(download)
        }

        override fun onPause(downloadId: String) {
            // Each sheet action runs in the fragment's lifecycleScope, so a suspending view-model
            // call still running when the fragment is destroyed is cancelled.
            lifecycleScope.launch {
                viewModel.pauseDownload(downloadId)
            }
        }

        override fun onResume(downloadId: String) {
            lifecycleScope.launch {
                viewModel.resumeDownload(downloadId)
            }
        }

        override fun onDelete(downloadId: String) {
            lifecycleScope.launch {
                viewModel.removeDownload(downloadId)
            }
        }

        override fun onRenew(download: Download) {
            lifecycleScope.launch {
                viewModel.renewLicense(download)
            }
        }
    }

    private var downloadsListAdapter: DownloadsListAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is taken from the activity's store, so it is shared with other fragments
        // of the same activity and outlives this view. It must be assigned before bindViews, which
        // calls it for translations and adapter setup.
        viewModel = ViewModelProvider(requireActivity(), ExApplication.getViewModelFactory()).get(DownloadViewModel::class.java)
        brandColor = context?.getBrandColor()

        bindViews(view)
        observeViewModel()
        // A series id in the arguments loads only that series; without one, the view model is
        // asked to start observing download states.
        requireArguments().getString(SERIES_DOWNLOAD_ID)?.let {
            observeSeries(it)
        } ?: viewModel.observeDownloadState()
        onComponentCreated(savedInstanceState)
    }

    private fun observeViewModel() {
        // Asks the view model to start observing before the collectors below are launched on its
        // flows.
        viewModel.observeDownloads()
        observeFilteredDownloads()
        observeDownloadProgress()
        observeDownloadNotifications()
        observeDownloads()
        observeFullStorage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(ResourceIds.fragment_offline_downloads, container, false)
    }

    private fun openSeriesDownloads(download: Download) {
        // The new downloads screen gets the series id as its argument, so its onViewCreated takes
        // the series path.
        val bundle = bundleOf(SERIES_DOWNLOAD_ID to download.asset.seriesId)
        with(ComponentNavigator) { parentFragmentManager.showDownloads(download.asset.name, bundle) }
    }

    private fun openOfflinePlayer(offlineDownload: DownloadItem) {
        val intent = Intent(requireContext(), OfflinePlayerActivity::class.java)
        intent.putExtra("downloadId", offlineDownload.download.id)
        // Flags playback that was started from the no-connection screen.
        if (activity is NoConnectionActivity) intent.putExtra("no_connection", true)
        startActivity(intent)
    }

    /**
     * Hides the loading indicator on the first result, even an empty one, and shows the empty view
     * only when the list is empty.
     */
    private fun showDownloads(downloads: List<DownloadItem>, isSeriesGroupingEnabled: Boolean) {
        progressBar?.isVisible = false
        updateAdapter(downloads, isSeriesGroupingEnabled)

        if (downloads.isEmpty()) {
            showEmptyState()
        } else {
            emptyView?.isVisible = false
        }
    }

    private fun setupToolbar() {
        val toolbar = toolbar ?: return
        when {
            // The title and a navigation icon appear only for a NavComponent or a top-level
            // screen; every other case hides the icon. The series view and nested screens get a
            // different glyph from the plain list.
            navigationComponent is NavComponent || isTopLevel() -> {
                toolbar.titleView?.text = labelOf(navigationComponent)
                // icon font glyph codes for the navigation button
                val icon = if (requireArguments().containsKey(SERIES_DOWNLOAD_ID) || isNested()) {
                    "e9c1"
                } else {
                    "e953"
                }
                toolbar.setNavigationIcon(icon) {
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
            }
            else -> toolbar.hideNavigationIcon()
        }
    }

    private fun showWifiOnlyDialog() {
        DialogUtils.showCellularDownloadDialog(requireActivity())
    }

    private fun showEmptyState() {
        emptyView?.isVisible = true
        // The toolbar menu is hidden while there is nothing to act on.
        toolbar?.hideMenu()
    }

    private fun showExpiredDialog() = DialogUtils.showExpiredDialog(requireActivity(), translator.translate("sg.ui.download.osd.expired.offline.desc"), translator.translate("sg.ui.download.osd.expired.renew"))

    private fun updateAdapter(downloads: List<DownloadItem>, isSeriesGroupingEnabled: Boolean) {
        downloadsListAdapter?.setItems(downloads, isSeriesGroupingEnabled)
    }

    /**
     * Every value put in the map is true. With grouping off, a series item expands to all cached
     * downloads of its series: for seriesId S with cached ids a and b, the map gets {a: true, b:
     * true}. If the cache is null or has no match, that item adds nothing. Otherwise the item's
     * own id is added.
     */
    private fun buildSelectionMap(items: List<DownloadItem>, isSeriesGroupingEnabled: Boolean): HashMap<String, Boolean> {
        val map = HashMap<String, Boolean>()
        items.forEach { item ->
            if (!isSeriesGroupingEnabled && item.download.asset.isSeries) {
                val seriesIds = viewModel.getCachedDownloads()?.mapNotNull {
                    if (it.download.asset.seriesId == item.download.asset.seriesId) it.download.id to true else null
                }?.toMap()
                if (!seriesIds.isNullOrEmpty()) map += seriesIds
            } else {
                map[item.download.id] = true
            }
        }
        return map
    }

    private fun createGridLayoutManager(columns: Int) =
            GridLayoutManager(context, columns).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // A position past the end of the adapter's items gives a null type and so
                        // a span of 1.
                        val viewType = downloadsListAdapter?.items?.getOrNull(position)?.viewType
                        // items of view type 2 take the whole row
                        return if (viewType == 2) columns else 1
                    }
                }
            }

    private fun computeColumnWidth(columnCount: Float, assetsItemSizeFinder: ItemSizeCalculator): Int {
        // With a single column, the fixed download icon height is used; with more columns, the
        // calculator's item width is used. The result is passed to the adapter as iconHeight.
        return if (columnCount.isEqualTo(1f)) {
            requireContext().resources.getDimensionPixelSize(Dimens.download_icon_height)
        } else {
            assetsItemSizeFinder.getItemWidth()
        }
    }

    private fun observeSeries(id: String) {
        // Assigned before the coroutine starts, so collectors that fire later already filter to
        // this series.
        seriesId = id
        lifecycleScope.launch {
            val downloads = viewModel.getDownloadsForSeries(id)
            // The title is taken from the first download's asset name and becomes null when the
            // series has no downloads.
            toolbar?.titleView?.text = downloads.getOrNull(0)?.download?.asset?.name
            // The series view is always drawn with grouping enabled.
            showDownloads(downloads, true)
        }
    }

    private fun observeDownloads() {
        val flow = viewModel.downloads
        // launchWhenResumed suspends collection while the view is below RESUMED, and the job ends
        // when the view lifecycle is destroyed.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            flow.collect { downloads ->
                showDownloads(if (seriesId != null) downloads.filter { it.download.asset.seriesId == seriesId } else downloads, downloadsListAdapter?.isGroupingEnabled() ?: false)
            }
        }
    }

    private fun observeFilteredDownloads() {
        val flow = viewModel.downloadStateChanged
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            flow.collect { downloads ->
                showDownloads(if (seriesId != null) downloads.filter { it.download.asset.seriesId == seriesId } else downloads, downloadsListAdapter?.isGroupingEnabled() ?: false)
                if (seriesId != null) {
                    // This runs after showDownloads has passed the filtered list to the adapter,
                    // so an emptied series view navigates back on its own.
                    if (downloadsListAdapter?.itemCount == 0) requireActivity().onBackPressed()
                }
            }
        }
    }

    private fun observeDownloadNotifications() {
        val flow = viewModel.downloadNotificationEvent
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            flow.collect { notification ->
                getBaseController().eventDownloadError(notification.error.toErrorCode(), notification.error.toErrorDescription(), notification.assetId)
                DialogUtils.showSnackbar(requireView(), translator.translate(notification.messageKey ?: "sg.ui.error.something.wrong"))
            }
        }
    }

    private fun observeFullStorage() {
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            // Only true events open the storage-full dialog; false values are ignored.
            viewModel.fullStorageEvent.collect { if (it) DialogUtils.createStorageFullDialog(requireContext()).show() }
        }
    }

    private fun observeDownloadProgress() {
        val flow = viewModel.downloadingPercentageMap
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            flow.collect {
                // The adapter receives a new HashMap built from each emitted progress map.
                downloadsListAdapter?.setProgressMap(HashMap(it))
            }
        }
    }

    private fun setupAdapter() {
        val imageType = AdapterImageType.LANDSCAPE
        val assetsItemSizeFinder = ItemSizeCalculator(imageType, requireContext())
        // A column count of 1 means list mode. Any other value turns on grid mode and the spacing
        // decoration, and is truncated to an int for the span count, so 3.0 gives 3 spans and 2.5
        // gives 2.
        val columnCount = viewModel.getAssetsItemScale(assetsItemSizeFinder)
        downloadsListAdapter = DownloadsListAdapter(
                iconHeight = computeColumnWidth(columnCount, assetsItemSizeFinder),
                imageType = assetsItemSizeFinder.adapterImageType,
                clickListener = clickListener,
                translator = viewModel.getTranslator(),
                isTablet = viewModel.isTablet(),
                itemWidth = assetsItemSizeFinder.getItemWidth(RenderType.Regular),
                horizontalSpacing = assetsItemSizeFinder.getHorizontalSpacing()
        ).apply {
            setGridMode(!columnCount.isEqualTo(1f))
        }

        recyclerView?.apply {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            layoutManager = createGridLayoutManager(columnCount.toInt())
            adapter = downloadsListAdapter
            if (!columnCount.isEqualTo(1f)) {
                addItemDecoration(SpacingItemDecoration(context.getSafeSpaceMargin(), context.getSpaceQuadruple(), topPadding = context.getScreenPadding(), recyclerView = this))
            }
        }
    }

    private fun bindViews(view: View) {
        emptyView = view.findViewById(ViewIds.empty_container)
        progressBar = view.findViewById(ViewIds.progress_bar)
        recyclerView = view.findViewById(ViewIds.list)
        view.findViewById<TextView>(ViewIds.empty_title).text = viewModel.translate("sg.ui.download.empty")
        view.findViewById<TextView>(ViewIds.empty_message).text = viewModel.translate("sg.ui.download.empty.desc").shortenedText(DeviceUtils.isTablet(requireContext()))
        // The loading indicator stays visible until the first showDownloads call hides it.
        progressBar?.isVisible = true
        // Toolbar and adapter setup come last, after the views they use have been looked up.
        setupToolbar()
        setupAdapter()
    }

    private fun handleOfflineDownload(offlineDownload: DownloadItem) {
        // Only completed downloads play and expired ones open the expired flow; every other state
        // is ignored for a group tap.
        when (offlineDownload.download.state) {
            DownloadState.COMPLETED -> openOfflinePlayer(offlineDownload)
            DownloadState.EXPIRED -> showExpiredSheet(offlineDownload.download.getTitle(), offlineDownload)
            else -> {
            }
        }
    }

    private fun updateSelection(offlineDownload: DownloadItem, currentState: Boolean, isSeriesGroupingEnabled: Boolean) {
        // The new value is the inverse of currentState. With grouping off, a series item toggles
        // every cached download of that series. If the cache is null, only the item's own id is
        // toggled.
        val mappedIds = if (!isSeriesGroupingEnabled && offlineDownload.download.asset.isSeries) {
            viewModel.getCachedDownloads()?.filter {
                it.download.asset.seriesId == offlineDownload.download.asset.seriesId
            }?.map {
                it.download.id to !currentState
            }?.toMap()
                    ?: mapOf(offlineDownload.download.id to !currentState)
        } else {
            mapOf(offlineDownload.download.id to !currentState)
        }
        downloadsListAdapter?.setSelection(mappedIds)

        // Select-all stays enabled while any download shown in the adapter lacks a true entry in
        // the selection. When the adapter has no download items, it is left unchanged.
        downloadsListAdapter?.items?.mapNotNull {
            (it.data as? DownloadItemViewHolder.DownloadHolderData)?.item
        }?.takeIf {
            it.isNotEmpty()
        }?.let {
            setSelectAllEnabled(it.any { item ->
                downloadsListAdapter?.getSelection()?.get(item.downloadStream.download.id) != true
            })
        }
        // Nothing counts as selected when the selection is null or empty, or every entry is false;
        // {a: true, b: false} counts as something selected.
        val isNothingSelected = downloadsListAdapter?.getSelection()?.takeIf {
            it.isNotEmpty()
        }?.let {
            it.entries.none { (_, v) -> v }
        } ?: true
        setNothingSelected(isNothingSelected)
    }

    private fun checkAndPlay(item: DownloadItem) {
        lifecycleScope.launch {
            // On the no-connection screen, the tap does nothing.
            if (requireActivity() is NoConnectionActivity) return@launch
            viewModel.handleDownloadAction(item)
        }
    }

    private fun handleDownloadClick(title: String, item: DownloadItem) {
        // This check runs before the state switch, so a state that needs a connection shows the
        // unavailable dialog whenever downloading is unavailable.
        if (!viewModel.isDownloadAvailable() && item.download.state.requiresConnection()) {
            DialogUtils.showDownloadUnavailableDialog(requireContext()).show()
            return
        }
        when (item.download.state) {
            DownloadState.COMPLETED -> showCompletedSheet(title, item)
            DownloadState.EXPIRED -> showExpiredSheet(title, item)
            DownloadState.DOWNLOADING -> showDownloadingSheet(title, item)
            DownloadState.NETWORK_ERROR -> showNetworkErrorSheet(title, item)
            DownloadState.WIFI_ONLY_ERROR -> showWifiOnlyDialog()
            DownloadState.FAILED -> Toast.makeText(
                    context,
                    translator.translate("sg.ui.error.player.failed_to_play"),
                    Toast.LENGTH_LONG
            ).show()
            else -> checkAndPlay(item)
        }
    }

    private fun handleGroupSelection(item: DownloadsAdapterItem, isSeriesGroupingEnabled: Boolean) {
        // With grouping off, a series row opens that series' own screen; otherwise the row is
        // handled as a single download.
        if (!isSeriesGroupingEnabled && item.isSeries) {
            openSeriesDownloads(item.downloadStream.download)
        } else {
            handleOfflineDownload(item.downloadStream)
        }
    }

    private fun showOdsSheet(odsType: DownloadBottomSheet.OsdType, item: DownloadItem) {
        // Every sheet shares downloadBottomSheetCallback, so its actions reach the view model the
        // same way for every state.
        val sheet = DownloadBottomSheet(requireContext().getScreenLabel(), item, downloadBottomSheetCallback, odsType)
        sheet.show(parentFragmentManager, null)
    }

    private fun showNetworkErrorSheet(title: String, item: DownloadItem) =
            showOdsSheet(DownloadBottomSheet.OsdType.WaitingType(title, true), item)

    private fun showDownloadingSheet(title: String, item: DownloadItem) {
        // The progress is read once when the sheet opens and does not update while the sheet is
        // showing.
        val progress = viewModel.getDownloadProgress(item.download.id)
        showOdsSheet(DownloadBottomSheet.OsdType.DownloadingType(title, progress, true), item)
    }

    private fun showCompletedSheet(title: String, item: DownloadItem) =
            showOdsSheet(DownloadBottomSheet.OsdType.WatchType(title, true), item)

    private fun showExpiredSheet(title: String, item: DownloadItem) {
        // The renew sheet is shown only when the network is available; offline, a dialog with the
        // expired text is shown instead.
        if (viewModel.isNetworkAvailable()) {
            showOdsSheet(DownloadBottomSheet.OsdType.ExpiredType(title, true), item)
        } else {
            showExpiredDialog()
        }
    }

    override fun onDeleteClick() {
        // Only ids whose value is true are deleted. A single id supplies an asset title to the
        // dialog, and several ids pass null. With nothing selected, edit mode is left without a
        // dialog.
        downloadsListAdapter?.getSelection()?.filter { it.value }?.keys?.takeIf { it.isNotEmpty() }?.let { ids ->
            DialogUtils.showDeleteDialog(
                    requireActivity(),
                    if (ids.size == 1) viewModel.findAssetTitle(ids.first()) else null) {
                getBaseController().trackCrashReported()
                // On confirmation, edit mode is left before the removal is requested from the view
                // model.
                setEditMode(false)
                viewModel.removeDownloads(ids.toList())
            }
        } ?: setEditMode(false)
    }

    /**
     * Returns the adapter's own map, or null when there is no adapter.
     */
    override fun getSelectedItems(): HashMap<String, Boolean>? = downloadsListAdapter?.getSelection()

    override fun onSelectAll() {
        downloadsListAdapter?.selectAll()
    }

    override fun setListMode(mode: ComponentFragment.ListMode) {
        downloadsListAdapter?.setMode(mode)
    }

    override fun onClearSelection() {
        downloadsListAdapter?.clearSelection()
    }

    override fun onSelectionRestored(map: HashMap<String, Boolean>) {
        downloadsListAdapter?.restoreSelection(map)
    }

    override fun isListEmpty(): Boolean {
        // A missing adapter counts as an empty list.
        return downloadsListAdapter?.items.isNullOrEmpty()
    }
}
