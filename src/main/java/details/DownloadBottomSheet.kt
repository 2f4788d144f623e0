/*
 * Shows a bottom sheet of actions for one download item. An OsdType supplies translation keys for
 * the labels and flags for the progress bar and details link. Dependencies are injected in the
 * initializer, so bindViews can use them once the view exists. bindViews wires the buttons for the
 * chosen variant. For DownloadingType it also starts percentage tracking through the view model
 * and collects a shared stream of (id, state) pairs, keeping only events for this item's download.
 * The latest state decides whether the primary button pauses or resumes. A COMPLETED event shows
 * 100% and closes the sheet. Deleting always goes through a confirmation dialog first.
 */
package details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsTracker
import app.norvator.tv.norvator.ExApplication
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import app.di.core.AppComponentProvider
import app.di.core.DialogUtils
import app.norvator.tv.norvator.ExApplication.Companion.viewModelFactory
import events.DownloadStateEvent
import app.ui.extensions.expand
import app.ui.extensions.setMaxWidth
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import app.network2.NetworkMonitor
import resources.R
import app.di3.Translator
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.assetId
import tv.norvator.download_to_go.exoplayer.model.assetType
import tv.norvator.download_to_go.exoplayer.model.displayTitle
import util.getBrandColor

/**
 * The four values arrive only through the constructor, not through an arguments Bundle, so the
 * sheet depends on being built with them directly.
 */
class DownloadBottomSheet(
    private val pageId: String,
    private val item: DownloadItem,
    private val downloadBottomSheetCallback: DownloadBottomSheetCallback,
    private val typeOfOSD: OsdType
) : BottomSheetDialogFragment() {

    private var goToDetailsButton: MaterialButton? = null
    private var goToDetailsLayout: LinearLayout? = null

    @Inject
    lateinit var translator: Translator

    @Inject
    lateinit var downloadStateEvent: DownloadStateEvent

    @Inject
    lateinit var networkReceiver: NetworkMonitor

    /**
     * Created lazily with the application-wide factory; the first access is in observeJobState.
     */
    private val viewModel: DownloadProgressViewModel by viewModels { viewModelFactory }
    /**
     * Fetched from the provider again on every access, not cached in this fragment.
     */
    val repository: AnalyticsTracker
        get() = AppComponentProvider.getAnalyticsTracker()

    private var progressBar: ProgressBar? = null
    private var titleHeader: TextView? = null
    private var subTitle: TextView? = null
    private var primaryButton: MaterialButton? = null
    private var secondaryButton: MaterialButton? = null
    /**
     * Seeded from the item's stored state in onViewCreated and replaced by each stream event for
     * this download; onPrimaryButtonClick reads it to choose between pause and resume.
     */
    private var stateFromEvent: DownloadState? = null

    /**
     * The coroutine that collects download percentages; cancelled before a delete prompt, before
     * the dismiss on completion, and in onDestroy.
     */
    private var job: Job? = null
    /**
     * Holds the injected downloadStateEvent object, seen here as a flow of (asset id, state)
     * pairs.
     */
    private var _downloadStateEvent: Flow<Pair<String, DownloadState>>?

    init {
        // Injection must come before the next line, which reads the lateinit property; reading it
        // uninjected would throw UninitializedPropertyAccessException.
        ExApplication.appComponent().injectDownloadBottomSheet(this)
        _downloadStateEvent = downloadStateEvent
    }

    // The sheet is dismissed rather than restored after a state save.
    override fun onSaveInstanceState(outState: Bundle) {
        // State is already being saved at this point, so only a state-loss-tolerant dismiss is
        // used, and any exception from it is printed and ignored.
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getTheme(): Int {
        return R.style.bottom_sheet
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_download_options, container)
    }

    override fun onStart() {
        super.onStart()
        expand()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view, typeOfOSD)
        // Sends only an analytics event for the asset; no state is read here.
        fetchInitialState()
        setMaxWidth()
        stateFromEvent = item.download.state
    }

    private fun bindViews(view: View, typeOfOSD: OsdType) {
        titleHeader = view.findViewById<TextView>(R.id.txt_title_header).apply {
            text = translator.translate(typeOfOSD.title)
        }


        subTitle = view.findViewById<TextView>(R.id.txt_subtitle).apply {
            // A null subtitle key, as in WatchType, leaves the text null.
            text = typeOfOSD.subtitle?.let { translator.translate(it) }
        }

        primaryButton = view.findViewById<MaterialButton>(R.id.btn_primary).apply {
            // A null or blank key hides both the button and its divider; WaitingType, with a null
            // key, shows neither.
            val isButtonShowing = !typeOfOSD.primaryButton.isNullOrBlank()
            if (isButtonShowing) text = translator.translate(typeOfOSD.primaryButton ?: "")
            visibility = if (isButtonShowing) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.view_btn_divider).visibility =
                if (isButtonShowing) View.VISIBLE else View.GONE
        }
        goToDetailsButton = view.findViewById<MaterialButton>(R.id.btn_go_to_details).apply {
            text = translator.translate("sg.ui.action.details")
            // Unlike the other actions, this one does not dismiss the sheet.
            setOnClickListener {
                downloadBottomSheetCallback.onDetails(item)
            }
        }

        // The lookup is nullable because the layout may be absent. The link shows only when the
        // variant enables it and the network is connected at bind time; it is not re-checked
        // later.
        goToDetailsLayout = view.findViewById<LinearLayout?>(R.id.ll_go_to_details)?.apply {
            visibility = if (typeOfOSD.goToDetailsEnabled && networkReceiver.isConnected()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        secondaryButton = view.findViewById<MaterialButton>(R.id.btn_secondary).apply {
            // Applies the brand color resource only when the context is attached and a color is
            // returned.
            context?.getBrandColor()?.let { color ->
                setTextColor(ContextCompat.getColor(context, color))
            }
            text = translator.translate(typeOfOSD.secondaryButton)
        }

        progressBar = view.findViewById(R.id.pgb_download)
        progressBar?.apply {
            visibility = if (typeOfOSD.shouldShowProgress) View.VISIBLE else View.GONE
            // Only DownloadingType can carry a lastProgress. showProgressText overwrites the
            // subtitle set above, so a value of 40 shows the status text for 40 and sets the bar
            // to 40.
            typeOfOSD.lastProgress?.let { lastProgressValue ->
                showProgressText(lastProgressValue)
            }
        }

        // The when covers all four sealed subclasses, so adding a variant requires a branch here.
        when (typeOfOSD) {
            is OsdType.WatchType -> bindWatchButtons(item)
            is OsdType.ExpiredType -> bindExpiredButtons(item.download)
            is OsdType.WaitingType -> bindDeleteButton(item.download)
            is OsdType.DownloadingType -> bindDownloadingButtons(item.download)
        }
        setMaxWidth()
    }

    private fun bindWatchButtons(item: DownloadItem) {
        primaryButton?.setOnClickListener {
            downloadBottomSheetCallback.onWatch(item)
            // The callback runs before dismiss, while the fragment is still attached.
            dismiss()
        }
        secondaryButton?.setOnClickListener {
            // The confirmation is requested before dismiss because showDeleteConfirmation calls
            // requireActivity, which throws once the fragment is detached.
            showDeleteConfirmation(item.download, item.download.displayTitle())
            dismiss()
        }
    }

    private fun bindDeleteButton(item: Download) {
        secondaryButton?.setOnClickListener {
            showDeleteConfirmation(item, item.displayTitle())
            dismiss()
        }
    }

    private fun bindDownloadingButtons(item: Download) {
        // Tracking and state collection start once, at bind time, and only for the downloading
        // variant.
        observeJobState()
        collectDownloadState()
        primaryButton?.setOnClickListener {
            onPrimaryButtonClick()
        }
        secondaryButton?.setOnClickListener {
            // Progress updates stop before the delete prompt appears.
            job?.cancel()
            showDeleteConfirmation(item, item.displayTitle())
            dismiss()
        }
    }

    private fun collectDownloadState() {
        lifecycleScope.launch {
            // The stream carries events for every download, so events for other ids are ignored. A
            // null flow collects nothing.
            _downloadStateEvent?.collect { (assetId, state) ->
                if (item.download.id == assetId) {
                    stateFromEvent = state
                    updatePrimaryLabel(state)
                    onStateChanged(state)
                }
            }
        }
    }


    /**
     * Only DOWNLOADING and PAUSED act; any other state does nothing. The click does not change
     * stateFromEvent itself. The label and next action change only when a matching event arrives
     * from the stream.
     */
    private fun onPrimaryButtonClick() {
        val download = item.download
        when (stateFromEvent) {
            DownloadState.DOWNLOADING -> {
                downloadBottomSheetCallback.onPause(download.id)
                // Each branch reports the page and asset to the analytics tracker after calling
                // the callback.
                repository.trackPageAsset(
                    pageId,
                    download.assetId(),
                    download.assetType()
                )


                // The percentage collector is restarted here only when the job was cancelled.
                if (job?.isCancelled == true) {
                    observeJobState()
                }
            }
            DownloadState.PAUSED -> {
                downloadBottomSheetCallback.onResume(download.id)
                repository.trackAssetPlay(
                    pageId,
                    download.assetId(),
                    download.assetType()
                )

                // Resuming launches a fresh tracking job and percentage collector only if none is
                // still running.
                if (job?.isActive != true) {
                    observeJobState()
                }
            }
            else -> {}
        }
    }


    /**
     * Renew, then the analytics event, then dismiss, in that order.
     */
    private fun bindExpiredButtons(download: Download) {
        primaryButton?.setOnClickListener {
            downloadBottomSheetCallback.onRenew(download)
            repository.trackAssetDetail(
                pageId,
                download.assetId(),
                download.assetType()
            )
            dismiss()
        }
        secondaryButton?.setOnClickListener {
            showDeleteConfirmation(download, download.displayTitle())
            dismiss()
        }
    }


    private fun fetchInitialState() {
        val download = item.download
        repository.trackAssetState(
            pageId,
            download.assetId(),
            download.assetType()
        )
    }

    /**
     * Any state other than these two leaves the label unchanged.
     */
    private fun updatePrimaryLabel(state: DownloadState) {
        when (state) {
            DownloadState.DOWNLOADING -> {
                primaryButton?.text = translator.translate("sg.ui.action.pause")
            }
            DownloadState.PAUSED -> {
                primaryButton?.text = translator.translate("sg.ui.action.resume")
            }
            else -> {}
        }
    }

    private fun onStateChanged(state: DownloadState) {
        when (state) {
            DownloadState.COMPLETED -> {
                // Completion is handled only for the downloading variant. A COMPLETED event fills
                // the bar to 100, shows 100 in the subtitle, then closes the sheet.
                if (typeOfOSD is OsdType.DownloadingType) {
                    showProgressText(100)
                    dismissAfterDelay()
                }
            }
            else -> {}
        }
    }

    private fun observeJobState() {
        // Tracking runs in the view model, which returns at once. Percentage collection is tied
        // to the view's lifecycle, suspends while not resumed, and is the job kept here.
        viewModel.trackDownload(item.download.id)
        val downloadingPercentage = viewModel.downloadingPercentage
        // viewLifecycleOwner is only valid between onCreateView and onDestroyView and throws
        // otherwise, so this must run while the view exists. Each call replaces the reference in
        // job.
        job = viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            downloadingPercentage.collect { showProgressText(it) }
        }
    }

    private fun showProgressText(downloadingPercentage: Int) {
        val brandColorRes = context?.getBrandColor()
        // The percentage is passed to the translator as a format argument of the status key.
        val txtStatus: String = translator.translate("sg.ui.download.status", downloadingPercentage)
        subTitle?.run {
            text = txtStatus
            brandColorRes?.let {
                setTextColor(ContextCompat.getColor(context, it))
            }
        }
        setProgressValue(downloadingPercentage)
    }

    private fun setProgressValue(value: Int) {
        // ProgressBar clamps the value to its range, which defaults to 0 to 100.
        progressBar?.progress = value
    }

    private fun dismissAfterDelay() {
        // Runs in the fragment's scope rather than the view's. The full bar stays on screen for
        // 200 ms before the collector is cancelled and the sheet closes.
        lifecycleScope.launch {
            delay(200)
            job?.cancel()
            dismiss()
        }
    }


    /**
     * Every String here is a translation key passed to the translator, not display text. Only
     * title, goToDetailsEnabled and lastProgress vary per instance; each subclass fixes the rest.
     */
    sealed class OsdType(
        val title: String,
        val subtitle: String?,
        val primaryButton: String?,
        val secondaryButton: String,
        val shouldShowProgress: Boolean,
        val goToDetailsEnabled: Boolean,
        val lastProgress: Int?
    ) {

        class WatchType(
            title: String,
            goToDetailsEnabled: Boolean = false
        ) : OsdType(
            title = title,
            subtitle = null,
            primaryButton = "sg.ui.action.watch",
            secondaryButton = "sg.ui.action.download.delete",
            shouldShowProgress = false,
            goToDetailsEnabled = goToDetailsEnabled,
            lastProgress = null
        )

        /**
         * No primary action and no progress bar; the subtitle is a waiting message.
         */
        class WaitingType(title: String,
                          goToDetailsEnabled: Boolean = false) :

            OsdType(
                title = title,
                subtitle = "sg.ui.download.connectivity_waiting",
                primaryButton = null,
                secondaryButton = "sg.ui.action.download.delete",
                shouldShowProgress = false,
                goToDetailsEnabled = goToDetailsEnabled,
                lastProgress = null
            )
        /**
         * Its subtitle key is the same status key that showProgressText formats with a percentage.
         * lastProgress seeds the bar before the first collected value.
         */
        class DownloadingType(
            title: String,
            lastProgress: Int?,
            goToDetailsEnabled: Boolean = false) :
            OsdType(
                title = title,
                subtitle = "sg.ui.download.status",
                primaryButton = "sg.ui.action.pause",
                secondaryButton = "sg.ui.action.download.delete",
                shouldShowProgress = true,
                goToDetailsEnabled = goToDetailsEnabled,
                lastProgress = lastProgress
            )

        /**
         * Offers renew as the primary action and delete as the secondary one.
         */
        class ExpiredType(
            title: String,
            goToDetailsEnabled: Boolean = false) :
            OsdType(
                title = title,
                subtitle = "sg.ui.download.osd.expired.offline.desc",
                primaryButton = "sg.ui.action.download.renew",
                secondaryButton = "sg.ui.action.download.delete",
                shouldShowProgress = false,
                goToDetailsEnabled = goToDetailsEnabled,
                lastProgress = null
            )
    }

    /**
     * onDelete is invoked only after the user confirms in the delete dialog. Pause and resume
     * receive only the download id.
     */
    interface DownloadBottomSheetCallback {
        fun onDetails(download: DownloadItem)
        fun onWatch(download: DownloadItem)
        fun onDelete(downloadId: String)
        fun onPause(downloadId: String)
        fun onResume(downloadId: String)
        fun onRenew(download: Download)
    }

    private fun showDeleteConfirmation(download: Download, title: String) {
        DialogUtils.showDeleteDialog(requireActivity(), title) {
            // Runs only when the dialog's confirm action fires; cancelling the dialog skips both
            // the delete callback and the analytics event.
            downloadBottomSheetCallback.onDelete(download.id)

            repository.trackAssetOpened(
                pageId,
                download.assetId(),
                download.assetType()
            )

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling a finished or null job has no effect, so this is harmless even when the
        // collector already ended with the view.
        job?.cancel()
    }
}
