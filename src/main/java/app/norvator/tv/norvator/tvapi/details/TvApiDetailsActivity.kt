package app.norvator.tv.norvator.tvapi.details

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.core.DialogUtils
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortTrailer
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityDialog
import app.ui.StoreViewModel
import app.ui.navbar.BaseActivity
import detail.DetailItem
import details.actions.ActionSheetFragment
import kotlinx.coroutines.launch
import app.norvator.tv.norvator.ds.isSeries
import app.norvator.tv.norvator.ds.seriesAssetId
import recording.RecordChoice
import listitems.DiffItem
import showcase.ShowcaseView
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import util.openAsset

/**
 * The details page of an asset (film, series, episode, programme, channel): a list built by
 * [DetailsAdapter] from [TvApiDetailsViewModel], with the related rows, seasons and actions.
 * Opened by Context.openAsset ("key_short_asset", a CurrentAssetInfo) or Context.openAssetDetails
 * ("key_short_asset_id"); an asset opened from here replaces the one shown, and back returns to it.
 */
class TvApiDetailsActivity : BaseActivity(), DetailsAdapter.DetailsCallback {

    private val viewModel: TvApiDetailsViewModel by lazy {
        ViewModelProvider(this, ExApplication.getViewModelFactory())[TvApiDetailsViewModel::class.java]
    }

    override val baseController: StoreViewModel
        get() = viewModel

    override val showProgressOnCreate: Boolean = false

    /** Where the tips of the action icons are shown. */
    val showcaseTarget: ShowcaseView by lazy { ShowcaseView.create(this) }

    private val adapter = DetailsAdapter()
    private lateinit var recyclerView: RecyclerView
    private lateinit var progress: ProgressBar
    private lateinit var trailerView: PlayerView
    private var pageId: String = ""
    private var relatedScrollPosition: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_api_details)
        recyclerView = findViewById(R.id.details_recycler_view)
        progress = findViewById(R.id.details_progress)
        findViewById<View>(R.id.details_close).setOnClickListener { onCloseClicked() }
        trailerView = findViewById<PlayerView>(R.id.details_trailer).apply { player = viewModel.player }

        adapter.callback = this
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        observeViewModel()

        supportFragmentManager.setFragmentResultListener("req_action_type", this) { _, bundle ->
            (bundle.getSerializable("result_action_type") as? DetailsActionView.ActionType)?.onClick()
        }

        setFeedInfo(
            intent.getStringExtra("key_page_id"),
            intent.getStringExtra("key_feed_pos") ?: "",
            intent.getStringExtra("key_asset_pos") ?: "",
            // Tracked once: not again when the page is recreated
            intent.getStringExtra("key_feed_id").takeIf { savedInstanceState == null },
        )
        viewModel.setupPvrManager(pageId)
        // Also when recreated (after a sign-in) without the asset shown: the page loads again for the new user
        if (viewModel.getCurrentShortAsset() == null) {
            val addBookmark = intent.getBooleanExtra("key_add_bookmark", false)
            val assetInfo = intent.getSerializableExtra("key_short_asset") as? CurrentAssetInfo
            val assetId = intent.getStringExtra("key_short_asset_id")
            when {
                assetInfo != null -> showAsset(assetInfo, addBookmark)
                assetId != null -> viewModel.fetchAsset(assetId) { showAsset(CurrentAssetInfo(it), addBookmark) }
                else -> finish()
            }
        }
    }

    private fun observeViewModel() {
        viewModel.getCurrentAsset().observe(this) { adapter.currentShortAsset = it.valueOrNull() }
        viewModel.getEpisode().observe(this) { adapter.episode = it }
        // These adapter properties don't rebuild the list by themselves: each change is shown at once.
        viewModel.getReminders().observe(this) { adapter.reminders = it; adapter.update() }
        viewModel.getBookmarks().observe(this) { adapter.bookmarks = it; adapter.update() }
        viewModel.getAssetsWithMarkers().observe(this) { adapter.assetsWithMarkers = it; adapter.update() }
        viewModel.getRecordedAssets().observe(this) { adapter.recordedAssets = it; adapter.update() }
        viewModel.getButtonModel().observe(this) { adapter.buttonModel = it; adapter.update() }
        viewModel.getRentModel().observe(this) { adapter.rentModel = it.valueOrNull(); adapter.update() }
        viewModel.getNotification().observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
            // An asset that can't be loaded leaves an empty page: the message stays, the page closes.
            if (viewModel.getCurrentShortAsset() == null && intent.hasExtra("key_short_asset_id")) finish()
        }
        viewModel.getPoster().observe(this) { adapter.posterUrl = it.url.orEmpty(); adapter.update() }
        // A film, programme or channel has no episode row to select: its first related row shows, also when the
        // related rows selected from are replaced (a channel's, then its programme's)
        lifecycleScope.launch {
            viewModel.getRelatedRows().collect {
                val shown = adapter.relatedRows
                adapter.relatedRows = it
                val selected = adapter.selectedRow
                if (selected == null || (selected in shown && it.none { row -> row.key == selected.key })) adapter.selectedRow = it.firstOrNull()
            }
        }
        // Another title opened on the page drops the row selected on the one before
        lifecycleScope.launch { viewModel.getClearEvent().collect { adapter.clearSelection() } }
        lifecycleScope.launch { viewModel.getEpisodeRows().collect { rows -> adapter.episodeRowsMap = rows.groupBy { it.type } } }
        lifecycleScope.launch { viewModel.getShowProgress().collect { progress.isVisible = it } }
        lifecycleScope.launch { viewModel.getOnBackEvent().collect { finish() } }
        // The download's state and progress show on the page's download action.
        lifecycleScope.launch { viewModel.getDownloadingPercentages().collect { adapter.progressStateMap = it; adapter.update() } }
        lifecycleScope.launch { viewModel.getDownloadStateChanges().collect { adapter.downloads = it; adapter.update() } }
        // A download that can't start (its stream refused, its licence not had) says so, as the downloads screen does
        lifecycleScope.launch { viewModel.getDownloadNotifications().collect { DialogUtils.showSnackbar(recyclerView, translator.translate(it.messageKey ?: "sg.ui.error.something.wrong")) } }
        // The trailer plays on the page's own player, shown over the list until it ends
        lifecycleScope.launch {
            viewModel.getTrailerMediaUrl().collect { mediaUrl ->
                trailerView.isVisible = mediaUrl != null
                if (mediaUrl == null) {
                    viewModel.player.stop()
                } else {
                    viewModel.player.setMediaSource(viewModel.createTrailerMediaSource(this@TvApiDetailsActivity, mediaUrl))
                    viewModel.player.prepare()
                    viewModel.player.play()
                }
            }
        }
    }

    /** Shows [assetInfo]; the asset shown until now is kept for back. */
    fun showAsset(assetInfo: CurrentAssetInfo, addBookmark: Boolean = false) {
        if (addBookmark) viewModel.addBookmark(assetInfo.asset, pageId)
        viewModel.loadAsset(assetInfo, false)
        recyclerView.scrollToPosition(0)
    }

    /** Where the asset was opened from, for the click statistics. */
    fun setFeedInfo(pageId: String?, feedPos: String, assetPos: String, feedId: String?) {
        this.pageId = pageId ?: ""
        val asset = (intent.getSerializableExtra("key_short_asset") as? CurrentAssetInfo)?.asset
        if (asset != null && feedId != null) viewModel.trackAssetClick(asset.id, feedPos, assetPos, feedId)
    }

    override fun onResume() {
        super.onResume()
        // My list may have changed on a page opened from here (the player's toolbar).
        viewModel.refreshBookmarks()
    }

    override fun onDestroy() {
        trailerView.player = null
        super.onDestroy()
    }

    @Deprecated("Back first returns to the asset shown before")
    override fun onBackPressed() {
        if (!viewModel.popBackStack()) super.onBackPressed()
    }

    // ---- DetailsAdapter.DetailsCallback ----

    override fun setDetailsVisible(visible: Boolean) {
        recyclerView.isVisible = visible
    }

    override fun onAssetClicked(shortAsset: ShortAsset) = openAsset(shortAsset, playAsset = false, pageId = pageId)

    override fun onAssetPlay(shortAsset: ShortAsset, autoPlay: Boolean, playlist: String?) {
        val info = CurrentAssetInfo(shortAsset, autoPlay, playlist)
        viewModel.playAsset(shortAsset, info, if (autoPlay) PlayerStartingPoint.AUTOSTART else PlayerStartingPoint.MANUAL)
    }

    override fun onAssetInfo(shortAsset: ShortAsset) = onAssetClicked(shortAsset)

    override fun onRowSelected(detailsAssetRow: DetailsAssetRow) {
        adapter.selectedRow = detailsAssetRow
    }

    /** Plays the trailer: the asset itself when it is one, else its trailer among the related rows. */
    override fun onVodClicked(shortVod: ShortAsset) {
        val trailer = shortVod.takeIf { it is ShortTrailer }
            ?: adapter.relatedRows.flatMap { it.nextAssetsModel.assets }.firstOrNull { it is ShortTrailer }
        trailer?.let { viewModel.playTrailer(it) }
    }

    override fun onBookmarkClicked(shortAsset: ShortAsset, isBookmarked: Boolean) {
        if (isBookmarked) viewModel.removeBookmark(shortAsset, pageId) else viewModel.addBookmark(shortAsset, pageId)
    }

    override fun onReminderClicked(shortAsset: ShortAsset) {
        viewModel.checkNotifications(this) { viewModel.toggleReminder(shortAsset, pageId) }
    }

    override fun onDownloadStateClicked(state: DownloadState, shortAsset: ShortAsset, clickableCallback: (force: Boolean) -> Unit) {
        lifecycleScope.launch {
            // A new download first asks for its quality (unless a kept choice answers for it).
            viewModel.onDownloadClicked(shortAsset) {
                DownloadQualityDialog(this@TvApiDetailsActivity, translator)
                    .showQualityDialog(it, callback = { asset, quality -> viewModel.downloadAsset(asset, quality, pageId) }, onCancelClick = {})
            }
            clickableCallback(false)
        }
    }

    override fun onTitleChanged(title: String) {
        setTitle(title)
    }

    /**
     * A scheduled series asks before it stops; a programme of a series not yet recorded asks for
     * this episode or the whole series.
     */
    override fun onRecordClicked(shortAsset: ShortAsset) {
        lifecycleScope.launch {
            val info = viewModel.getRecordedAssets().value?.get(shortAsset.id)
            when {
                info?.isSeriesScheduled == true -> if (DialogUtils.showUnscheduleDialog(this@TvApiDetailsActivity)) viewModel.onRecordClicked(shortAsset)
                info?.isRecorded != true && !shortAsset.isSeries() && shortAsset.seriesAssetId() != null ->
                    when (DialogUtils.showRecordSeriesDialog(this@TvApiDetailsActivity)) {
                        RecordChoice.SINGLE -> viewModel.onRecordClicked(shortAsset)
                        RecordChoice.SERIES -> viewModel.onRecordSeriesClicked(shortAsset)
                    }
                else -> viewModel.onRecordClicked(shortAsset)
            }
        }
    }

    /** Stops the series' recordings: the future ones only, or with those already made. */
    override fun onRemoveSeriesClicked(shortAsset: ShortAsset) {
        lifecycleScope.launch {
            when (DialogUtils.showRemoveSeriesDialog(this@TvApiDetailsActivity)) {
                true -> viewModel.onRecordClicked(shortAsset)
                false -> viewModel.removeSeriesRecordings(shortAsset)
                null -> Unit
            }
        }
    }

    override fun onDetailsItemClicked(detailsItem: DetailsItem) = onAssetClicked(detailsItem.episode ?: detailsItem.shortAsset)

    override fun onSeriesClicked(shortAsset: ShortAsset) = onAssetClicked(shortAsset)

    override fun onCloseClicked() {
        finish()
    }

    override fun onAssetDetails(shortAsset: ShortAsset) = onAssetClicked(shortAsset)

    override fun onRefresh() {
        viewModel.getCurrentAsset().value?.valueOrNull()?.let { viewModel.loadAsset(it, true) }
    }

    override fun onRecordPvr(shortRecordPvr: ShortPvr) {
        lifecycleScope.launch { if (DialogUtils.showRemoveRecordingDialog(this@TvApiDetailsActivity)) viewModel.deleteRecording(shortRecordPvr) }
    }

    override fun onRentClicked(rentModel: RentModel) {
        lifecycleScope.launch { viewModel.rent(this@TvApiDetailsActivity, rentModel) }
    }

    override fun onActionsClicked(actions: List<DetailsActionView.ActionType>, asset: ShortAsset) {
        ActionSheetFragment(translator, ExApplication.config(), actions, asset).show(supportFragmentManager, null)
    }

    override fun loadNextRelated(row: DetailsAssetRow, doAfterLoad: () -> Unit) = viewModel.loadMoreRelated(row, doAfterLoad)

    override fun getSpanCount(): Int = resources.getInteger(R.integer.details_span_count)

    override fun onSeasonClick(position: Int) {
        adapter.selectedSeason = position
    }

    override fun onKeySelected(key: String) {
        adapter.selectRowByKey(key)
    }

    override fun onScrolled(x: Int, y: Int) {
        relatedScrollPosition = x
    }

    /** Called from inside the strip's bind, where the list must not be notified; the strip restores its scroll itself. */
    override fun onItemsLoaded(itemData: DiffItem<DetailItem>) = Unit

    override fun getScrollPosition(): Int? = relatedScrollPosition
}
