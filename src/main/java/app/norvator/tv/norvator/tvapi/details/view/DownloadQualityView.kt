/*
 * Shows a three-level download quality picker (minimum, medium, maximum), either before a download
 * or from settings, and reports the choice through QualityCallback. show() first tries to answer
 * at once from a remembered quality; otherwise it fills in texts, sets row visibility by mode and
 * wires click listeners that lead into startDownload. The view shares its state through
 * AppPreferences: previousSelectedQuality, dontAskForQuality and downloadOnWifiOnly are read and
 * written by show, startDownload, setQualityCheckbox and the cellular switch. Injection happens in
 * init, so the injected fields are ready before show can be called.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.content.Context
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.AnalyticsTracker
import app.di.ResourceIds
import app.di.ViewIds
import app.di.core.AppComponentProvider
import app.di.core.DialogUtils
import app.di.module.AppPreferences
import app.di3.Translator
import app.network2.NetworkMonitor
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.common.ConnectionType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import javax.inject.Inject
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.norvator_components.FontImageView

class DownloadQualityView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * onQualitySelected fires for a tap and also for the automatic answer in show; in this view
     * onQualityError is only sent with WIFI_ONLY_ERROR.
     */
    interface QualityCallback {
        fun onQualitySelected(shortAsset: ShortAsset?, quality: Filter)
        fun onQualityError(shortAsset: ShortAsset?, quality: Filter, state: DownloadState)
    }

    @Inject
    lateinit var translator: Translator

    @Inject
    lateinit var sharedPrefs: AppPreferences

    @Inject
    lateinit var connectivityManager: ConnectivityManager

    /**
     * Fetched from AppComponentProvider on every access instead of being injected.
     */
    private val analytics: AnalyticsTracker get() = AppComponentProvider.getAnalyticsTracker()

    private var ll_minimum_quality: ConstraintLayout? = null
    private var ll_medium_quality: ConstraintLayout? = null
    private var ll_max_quality: ConstraintLayout? = null
    private var ll_dont_ask: ConstraintLayout? = null
    private var quality_cellular_block_desc: TextView? = null
    private var cellular_checkbox: ConstraintLayout? = null
    private var dont_ask_devider: View? = null
    private var dont_ask_checkbox: ConstraintLayout? = null
    /**
     * Assigned only in show, after the early return. While it is null, startDownload clears
     * previousSelectedQuality and leaves dontAskForQuality as it was.
     */
    private var dontAskSwitch: SwitchCompat? = null
    private var quality_choice_desc: TextView? = null

    /**
     * The layout must be inflated before bindViews so findViewById can find its children.
     * Injection must run before show reads translator or sharedPrefs.
     */
    init {
        inflate(context, ResourceIds.layout_brand_select_quality, this)
        ExApplication.appComponent.injectDownloadQualityView(this)
        bindViews()
    }

    private fun bindViews() {
        ll_minimum_quality = findViewById(ViewIds.ll_minimum_quality)
        ll_medium_quality = findViewById(ViewIds.ll_medium_quality)
        ll_max_quality = findViewById(ViewIds.ll_max_quality)
        ll_dont_ask = findViewById(ViewIds.ll_dont_ask)

        quality_cellular_block_desc = findViewById(ViewIds.quality_cellular_block_desc)
        cellular_checkbox =findViewById(ViewIds.cellular_checkbox)
        dont_ask_devider =findViewById(ViewIds.dont_ask_devider)
        dont_ask_checkbox =findViewById(ViewIds.dont_ask_checkbox)

        quality_choice_desc =findViewById(ViewIds.quality_choice_desc)
    }

    /**
     * True only when downloads are limited to Wi-Fi and the current connection is MOBILE. Wi-Fi or
     * any other connection type gives false.
     */
    private fun isWifiOnlyBlocked(): Boolean =
        sharedPrefs.downloadOnWifiOnly && NetworkMonitor.getConnectionType(connectivityManager) == ConnectionType.MOBILE

    /**
     * Returns false when it answered through the callback without setting up the picker, and true
     * when the picker is ready to display. Example: an asset is given, isFromSettings is false,
     * dontAskForQuality is true and the stored value is "medium". The callback then gets
     * DefaultFilter with the second bitrate, or 1800000, and show returns false.
     */
    fun show(
        pageId: String,
        shortAsset: ShortAsset? = null,
        isFromSettings: Boolean = false,
        callback: QualityCallback
    ) : Boolean {

        // Configured bitrates are only used when there is exactly one per quality level
        val bitrateList = sharedPrefs.d2gBitrates.sorted().takeIf { it.size == BITRATE_LIST_SIZE }

        // Example: d2gBitrates [2400000, 800000, 1500000] sorts to [800000, 1500000, 2400000], so
        // minimum uses 800000. A list of two or four values becomes null, and the fixed 1200000,
        // 1800000 and 2400000 apply instead.
        val preselectedQuality = createQualitySelection(bitrateList, sharedPrefs.previousSelectedQuality)
        if (shortAsset != null && !isFromSettings && sharedPrefs.dontAskForQuality && preselectedQuality != null) {
            callback.onQualitySelected(shortAsset, preselectedQuality)
            return false
        }
        // This also rewrites both preferences from the preselection. A missing or unrecognized
        // stored value sets dontAskForQuality to false.
        setQualityCheckbox(preselectedQuality)

        analytics.trackPageViewed(pageId)

        bindTexts()

        ll_minimum_quality?.setOnClickListener {
            startDownload(Filter.Minimum(bitrateList?.get(0) ?: 1200000), pageId, shortAsset, callback)
        }

        ll_medium_quality?.setOnClickListener {
            startDownload(
                Filter.DefaultFilter(bitrateList?.get(1) ?: 1800000),
                pageId,
                shortAsset,
                callback
            )
        }

        ll_max_quality?.setOnClickListener {
            startDownload(Filter.ItemClickListener(bitrateList?.get(2) ?: 2400000), pageId, shortAsset, callback)
        }

        // Clears the selection. Through setQualityCheckbox, this clears previousSelectedQuality
        // and sets dontAskForQuality to false.
        ll_dont_ask?.setOnClickListener {
            setQualityCheckbox(null)
        }

        quality_cellular_block_desc?.text = translator.translate("sg.ui.download.cellular.osd.desc")
        // The cellular note shows only outside settings, and only while Wi-Fi-only blocks the
        // current connection. Settings mode shows the don't-ask row, the cellular switch and the
        // divider, and hides the remember switch.
        quality_cellular_block_desc?.visibility = if (!isFromSettings && isWifiOnlyBlocked()) View.VISIBLE else View.GONE
        ll_dont_ask?.visibility = if (isFromSettings) View.VISIBLE else View.GONE
        cellular_checkbox?.visibility = if (isFromSettings) View.VISIBLE else View.GONE
        dont_ask_devider?.visibility = if (isFromSettings) View.VISIBLE else View.GONE
        dont_ask_checkbox?.visibility = if (isFromSettings) View.GONE else View.VISIBLE

        // The switch is looked up even when its container is GONE in settings mode, so
        // startDownload still reads its state there.
        dontAskSwitch = dont_ask_checkbox?.findViewById<SwitchCompat>(ViewIds.switchImageCompat)?.apply {
            isChecked = sharedPrefs.dontAskForQuality
        }

        setupCellularCheckbox()

        return true
    }


    /**
     * Maps the stored string in language to a Filter, using the same bitrate indices and fallbacks
     * as the click listeners. Null or any other value gives null.
     */
    private fun createQualitySelection(bitrateList: List<Int>?, language: String?) =
        when (language) {
            "minimum" -> Filter.Minimum(bitrateList?.get(0) ?: 1200000)
            "medium" -> Filter.DefaultFilter(bitrateList?.get(1) ?: 1800000)
            "maximum" -> Filter.ItemClickListener(bitrateList?.get(2) ?: 2400000)
            else -> null
        }

    private fun startDownload(
        selectedQuality: Filter,
        pageId: String,
        shortAsset: ShortAsset?,
        callback: QualityCallback
    ) {
        // Shows the dialog and reports the error, then returns before any preference is written or
        // analytics are tracked.
        if (isWifiOnlyBlocked()) {
            showNetworkDialog()
            callback.onQualityError(shortAsset, selectedQuality, DownloadState.WIFI_ONLY_ERROR)
            return
        }

        val isDontAskAgain = dontAskSwitch?.isChecked

        // The chosen quality is remembered only when the switch is checked. An unchecked or absent
        // switch clears it.
        sharedPrefs.previousSelectedQuality = (if (isDontAskAgain == true) selectedQuality.getKey() else null)

        // The flag is written and the toggle tracked only when the switch exists and its state
        // differs from dontAskForQuality, so an unchanged switch records no event.
        if (sharedPrefs.dontAskForQuality != isDontAskAgain && isDontAskAgain != null) {
            sharedPrefs.dontAskForQuality = isDontAskAgain
            analytics.trackStateToggle(isDontAskAgain)
        }

        callback.onQualitySelected(shortAsset, selectedQuality)

        analytics.trackQualityChanged(pageId, selectedQuality.getKey())
    }

    /**
     * The switch shows the inverse of downloadOnWifiOnly. The listener is attached after isChecked
     * is set, so setting the initial state writes nothing back.
     */
    private fun setupCellularCheckbox() {
        cellular_checkbox?.findViewById<SwitchCompat>(ViewIds.switchImageCompat)?.apply {
            isChecked = !sharedPrefs.downloadOnWifiOnly
            setOnCheckedChangeListener { _, isChecked ->
                sharedPrefs.downloadOnWifiOnly = !isChecked
            }
        }
    }

    private fun bindTexts() {
        ll_minimum_quality?.findViewById<TextView>(ViewIds.title_text)?.text = translator.translate("sg.ui.download.quality.minimum")
        ll_medium_quality?.findViewById<TextView>(ViewIds.title_text)?.text = translator.translate("sg.ui.download.quality.medium")
        ll_max_quality?.findViewById<TextView>(ViewIds.title_text)?.text = translator.translate("sg.ui.download.quality.maximum")
        ll_dont_ask?.findViewById<TextView>(ViewIds.title_text)?.text = translator.translate("sg.ui.download.quality.repeat_question")
        ll_minimum_quality?.findViewById<TextView>(ViewIds.desc_text)?.text = translator.translate("sg.ui.download.quality.minimum.desc")
        ll_medium_quality?.findViewById<TextView>(ViewIds.desc_text)?.text =  translator.translate("sg.ui.download.quality.medium.desc")
        ll_max_quality?.findViewById<TextView>(ViewIds.desc_text)?.text = translator.translate("sg.ui.download.quality.maximum.desc")
        ll_dont_ask?.findViewById<TextView>(ViewIds.desc_text)?.text = translator.translate("sg.ui.download.quality.repeat_question.desc")
        dont_ask_checkbox?.findViewById<TextView>(ViewIds.title_text)?.text = translator.translate("sg.ui.download.quality.remember")
        cellular_checkbox?.findViewById<TextView>(ViewIds.title_text)?.text =  translator.translate("sg.ui.download.cellular.not_allowed")
        quality_choice_desc?.text =  translator.translate("sg.ui.download.quality.desc")
    }

    private fun showNetworkDialog() {
        DialogUtils.showCellularDownloadDialog(context)
    }

    /**
     * Marks the row for the given quality, or the don't-ask row when it is null, and persists the
     * result. A non-null quality sets dontAskForQuality to true; null clears the stored quality
     * and sets it to false.
     */
    fun setQualityCheckbox(quality: Filter?) {
        ll_minimum_quality?.findViewById<FontImageView>(ViewIds.checkbox)?.visibility =
            if (quality is Filter.Minimum) View.VISIBLE else View.INVISIBLE
        ll_medium_quality?.findViewById<FontImageView>(ViewIds.checkbox)?.visibility =
            if (quality is Filter.DefaultFilter) View.VISIBLE else View.INVISIBLE
        ll_max_quality?.findViewById<FontImageView>(ViewIds.checkbox)?.visibility =
            if (quality is Filter.ItemClickListener) View.VISIBLE else View.INVISIBLE
        ll_dont_ask?.findViewById<FontImageView>(ViewIds.checkbox)?.visibility =
            if (quality == null) View.VISIBLE else View.INVISIBLE
        sharedPrefs.previousSelectedQuality = quality?.getKey()
        sharedPrefs.dontAskForQuality = quality != null
    }

    companion object {
        private const val BITRATE_LIST_SIZE = 3
    }
}
