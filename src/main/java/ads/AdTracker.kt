/*
 * Tracks server-side inserted ads from two sources: Zenmetor ad and break events, and position
 * lookups against whole-stream ad data set through setWholeStreamAdData. Both keep shared state:
 * the current break (allAds), the current ad (singleAd), a fallback index, a midpoint flag and a
 * skip id. While an event-driven break is open, isAdPendingFromEvent stops the position lookup so
 * the two sources don't overwrite each other. updateProgress pushes NorvatorAdBreakData to the
 * callback and reports MIDPOINT once per ad, completeAd reports COMPLETE unless the ad matches
 * skipAdId, and resetAdState tells the callback the break ended and clears the state.
 */
package ads

import android.util.Log

import ads.NorvatorAdManager.AdCallback
import app.analytics.AnalyticsTracker
import app.di.core.AppComponentProvider
import app.norvator.tv.norvator.model.player.AdBlock
import app.norvator.tv.norvator.model.player.Break
import app.norvator.tv.norvator.model.player.NorvatorAdBreakData
import app.norvator.tv.norvator.model.player.NorvatorAdData

import ads2.TrackingEvent

import tv.zenmetor.smartlib.ad.AdBreakData
import tv.zenmetor.smartlib.ad.AdData
import tv.zenmetor.smartlib.ad.AdManager

/**
 * Listens to Zenmetor [AdManager.AdEventsListener] events and:
 *  - Maps live stream progress/ad breaks to [NorvatorAdBreakData] for the [AdCallback];
 *  - Reports key SSAI events (start/midpoint/complete) via AnalyticsTracker.
 */
class AdTracker(
    private val callback: AdCallback
) : AdManager.AdEventsListener {

    /**
     * The ad now playing; when null, updateProgress falls back to allAds.ads[currentAdIndex].
     */
    private var singleAd: Break? = null
    private var allAds: AdBlock? = null

    private var wholeStreamAdData: NorvatorAdData? = null
    /**
     * Advanced by every completeAd call and set back to 0 by resetAdState.
     */
    private var currentAdIndex: Int = 0

    /**
     * Keeps MIDPOINT to one report per ad; only completeAd clears it.
     */
    private var midPointReached: Boolean = false

    /** Flag set when Zenmetor reports an ad break begin/end via [AdManager.AdEventsListener]. */
    private var isAdPendingFromEvent: Boolean = false

    /**
     * An ad whose COMPLETE report is suppressed; it is cleared whenever a new ad starts.
     */
    private var skipAdId: String? = null

    fun setSkipAdId(adId: String?) {
        skipAdId = adId
    }

    fun setWholeStreamAdData(data: NorvatorAdData?) {
        wholeStreamAdData = data
    }

    // --- AdEventsListener from Zenmetor -----------------------------------

    override fun onAdBegin(adData: AdData?, adBreakData: AdBreakData?) {
        // Cleared first so a skip set for an earlier ad cannot suppress this ad's COMPLETE.
        skipAdId = null

        allAds = resolveAdBlock(adBreakData)
        singleAd = adData?.let { BreakMapper.map(it) }

        adData?.let {
            getEventReporter().trackAdProgress(it.adId, TrackingEvent.START)
        }
        Log.d(
            TAG,
            "onAdBegin: position: ${adData?.startPosition}, ad duration: ${adData?.duration}, _adIndex = ${adData?.index}, _adsCount = ${allAds?.adCount} (${adBreakData?.adCount})"
        )
    }

    override fun onAdBreakBegin(adBreakData: AdBreakData?) {
        isAdPendingFromEvent = true

        allAds = resolveAdBlock(adBreakData)
        // Called with defaults, so progress is -1 and updateAdsAt returns at once because the flag
        // was just set; only the break and the current or indexed ad are emitted.
        updateProgress()

        Log.d(
            TAG,
            "onAdBreakBegin -> allAds: position: ${allAds?.start}, ad duration: ${allAds?.duration} (${adBreakData?.duration} ), _adsCount = ${allAds?.adCount} (${adBreakData?.adCount})"
        )
    }

    override fun onAdBreakEnd(adBreakData: AdBreakData?) {
        isAdPendingFromEvent = false

        // resetAdState calls callback.onAdEnd but leaves midPointReached as it is.
        resetAdState()

        Log.d(TAG, "onAdBreakEnd, sendAvodDisplayEvent (id = ${adBreakData?.id}, progress = ${TrackingEvent.COMPLETE.key})")
    }

    override fun onAdEnd(adData: AdData?, adBreakData: AdBreakData?) {
        Log.d(TAG, "onAdEnd")
        // completeAd clears singleAd and advances the index, so a later updateProgress without a
        // new onAdBegin picks the next ad in allAds.
        completeAd(adData?.let { BreakMapper.map(it) })
    }

    override fun onAdSkippable(
        adData: AdData?,
        adBreakData: AdBreakData?,
        adSkippablePosition: Long,
        adEndPosition: Long,
        adBreakEndPosition: Long
    ) {
        Log.d(TAG, "onAdSkippable -> adSkippablePosition = $adSkippablePosition")
    }

    // --- Progress update API -------------------------------------------------

    /**
     * Updates the active ad for the current stream position. It either:
     *  - Determines which ad block is currently active based on [streamProgress], or
     *  - Falls back to the last active ad via its index in [currentAdIndex].
     *
     * If [streamTimeStamp] is provided, it is used instead of [streamProgress].
     */
    fun updateProgress(streamProgress: Long = -1L, streamTimeStamp: Long? = null) {
        // The timestamp wins when given, e.g. updateProgress(5000, 7000) works with 7000.
        val progress = streamTimeStamp ?: streamProgress
        updateAdsAt(progress)

        val ad = allAds
        // Example: after two ads ended, singleAd is null and currentAdIndex is 2, so allAds.ads[2]
        // is used; an index past the end gives null and nothing is emitted.
        val nextAd = singleAd ?: run {
            val index = currentAdIndex
            ad?.ads?.getOrNull(index)
        }

        if (ad != null && nextAd != null) {
            callback.onAdBreak(NorvatorAdBreakData(progress, ad, nextAd))
            checkMidpoint(progress, nextAd)
        }
    }

    // --- Internal helpers ----------------------------------------------------

    private fun updateAdsAt(streamProgress: Long) {
        // While Zenmetor break events drive the state, position-based lookup is skipped so the
        // two sources don't overwrite each other.
        if (isAdPendingFromEvent) return

        // Without whole-stream data the position lookup does nothing.
        val adsDataList = wholeStreamAdData?.adsDataList ?: return
        var ad: Break? = null
        // forEach does not stop at a match, so if several blocks cover the position, the last one
        // ends up in ad, singleAd and allAds.
        adsDataList.forEach { block ->
            val found = block.ads.firstOrNull { breakAd ->
                breakAd.start <= streamProgress && breakAd.end >= streamProgress
            } ?: return@forEach
            ad = found
            // A switch happens only when the id changes: the previous ad is completed before the
            // new one gets START.
            if (found.id != singleAd?.id) {
                singleAd?.let { completeAd(it) }
                getEventReporter().trackAdProgress(found.id, TrackingEvent.START)
                singleAd = found
                allAds = block
                skipAdId = null
            }
        }
        // No ad covers the position: an active ad is completed and the break reset, which calls
        // callback.onAdEnd; with no active ad nothing happens.
        if (ad == null) {
            singleAd?.let {
                completeAd(it)
                resetAdState()
            }
        }
    }

    private fun resolveAdBlock(adBreakData: AdBreakData?): AdBlock? {
        val data = adBreakData ?: return null
        val block = AdBlockMapper.map(data) ?: return null
        // A mapped block with no ad count or duration is replaced by the whole-stream block with
        // the same id; if there is none, the mapped block is returned as it is.
        if (block.adCount <= 0 || block.duration <= 0) {
            val fallback = wholeStreamAdData?.adsDataList?.find { it.id == block.id }
            if (fallback != null) return fallback
        }
        return block
    }

    private fun checkMidpoint(streamProgress: Long, currentAd: Break) {
        if (midPointReached) return

        // Example: start 10000 and duration 30000 put the midpoint at 25000.
        if (streamProgress >= currentAd.start + currentAd.duration / 2) {
            midPointReached = true
            getEventReporter().trackAdProgress(currentAd.id, TrackingEvent.MIDPOINT)
        }
    }

    private fun resetAdState() {
        callback.onAdEnd()
        allAds = null
        singleAd = null
        currentAdIndex = 0
    }

    private fun completeAd(ad: Break?) {
        singleAd = null
        // The index advances even when ad is null, e.g. onAdEnd with null adData.
        currentAdIndex++
        midPointReached = false

        val adId = ad?.id
        if (adId != null && adId != skipAdId) {
            getEventReporter().trackAdProgress(adId, TrackingEvent.COMPLETE)
        }
    }

    private fun getEventReporter(): AnalyticsTracker {
        return AppComponentProvider.getAnalyticsTracker()
    }

    companion object {
        private const val TAG = "BpkNorvator"
    }
}
