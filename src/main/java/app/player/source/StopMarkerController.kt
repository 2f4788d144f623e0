/*
 * Keeps a resume position for the asset being played in two places: a local copy in app
 * preferences (localTvapiStopMarker), and a copy sent through markersController for online content
 * or through downloadsDaoAccess for downloaded content. startTracking must run first. It records
 * the asset id, start position and duration, and on its first call after finishTimer it persists
 * an initial marker. While the countdown runs, each tick moves the local copy forward. When the
 * countdown finishes or finishTimer is called, the local copy becomes a final marker, which is
 * sent and kept as savedStopMarker.
 */
package app.player.source

import android.util.Log
import app.di.module.AppPreferences
import app.norvator.tv.norvator.ds.isLiveOrCurrent
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.TvApiStopMarker
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.core.MarkersController
import app.di3.DataProvider
import downloads.DownloadsDaoAccess
import player.ads.AdPlaybackTracker
import app.player.source.CountdownTimer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Manages stop marker lifecycle: start/stop tracking, periodic sync to
 * the preferences, and server sync (online + offline via downloadsDao).
 */
class StopMarkerController(
    private val dp: DataProvider,
    private val markersController: MarkersController,
    private val scope: CoroutineScope,
    private val downloadsDaoAccess: DownloadsDaoAccess,
    private val playbackStatistics: AdPlaybackTracker,
    sharedPrefs: AppPreferences
) {
    /**
     * Remaining time in ms below which saveStopMarkerAt treats playback as finished; it is 30 s
     * unless startTracking receives an endTime.
     */
    private var nextAssetThreshold = STOP_MARKER_TIME_RESTRICTION_MS

    private var tvapiAssetID: String? = null
    private var startTime = 0L
    private var duration = 0L
    private var timerSet = false
    /**
     * Last marker built by saveStopMarkerAt or finishTimer; getOrCreateStopMarker reuses it while
     * statistics tracking is active, and the first startTracking after finishTimer clears it.
     */
    private var savedStopMarker: ShortStopMarker? = null
    /**
     * Send delay is the marker update interval in seconds (2 gives 2000 ms). Without one
     * it is 300000 ms (5 min).
     */
    private val EVENTS_DELAY_SEND = sharedPrefs.markerUpdateInterval?.let { it * 1000 } ?: EVENTS_DELAY_SEND_DEFAULT

    /**
     * True when this controller tracks online content (not downloaded).
     * Set by [startTracking]: true when no tvapiId is given.
     */
    private var isOnlineContent = true

    /**
     * Built with the send delay and EVENTS_DELAY_SAVE; each tick advances the locally stored
     * marker, and finishing sends it and then pauses the timer.
     */
    private val countdownTimer = object : CountdownTimer(EVENTS_DELAY_SEND, EVENTS_DELAY_SAVE) {
        override fun onFinish() {
            saveStopMarkerAt()
            pause()
        }

        override fun onTick(millisUntilFinished: Long) {
            syncStopMarker()
        }
    }

    private fun isAssetIdBlank(): Boolean = tvapiAssetID.isNullOrBlank()

    private fun getOrCreateStopMarker(position: Long, duration: Long, finished: Boolean): ShortStopMarker {
        // While statistics tracking is active, the marker saved for this asset is reused.
        return if (playbackStatistics.isTracking()) {
            savedStopMarker ?: createStopMarker(position, duration, finished)
        } else {
            createStopMarker(position, duration, finished)
        }
    }

    private fun buildTvApiStopMarker(position: Long, finished: Boolean): TvApiStopMarker? {
        val assetID = tvapiAssetID ?: return null
        val stopMarker = getOrCreateStopMarker(position, duration, finished)
        return TvApiStopMarker(assetID, stopMarker)
    }

    /**
     * A marker from playbackStatistics takes precedence; the given position is used only when
     * there is none.
     */
    private fun createStopMarker(position: Long, duration: Long, finished: Boolean): ShortStopMarker {
        return playbackStatistics.getShortStopMarker(duration = duration, finished = finished) ?: ShortStopMarker(
            position = position,
            duration = duration,
            finished = finished
        )
    }

    private fun hasValidAssetId(stopMarker: TvApiStopMarker?): Boolean {
        return stopMarker?.assetId?.isNotBlank() == true
    }

    private suspend fun persistStopMarker() {
        // The initial marker uses the tracking start position; for downloaded content only the
        // position is stored, through the DAO.
        val stopMarker = buildTvApiStopMarker(position = startTime, finished = false)
        val assetId = tvapiAssetID
        if (assetId != null && stopMarker != null) {
            if (isOnlineContent) {
                markersController.saveStopMarker(assetId, stopMarker.stopMarker)
            } else {
                downloadsDaoAccess.saveStopMarker(stopMarker.stopMarker.position, assetId)
            }
        }
    }

    private fun syncStopMarker() {
        if (tvapiAssetID.isNullOrBlank()) return
        val previousMarker = dp.getAppPreferences().localTvapiStopMarker
        // The stored position is used only when it belongs to the current asset; otherwise
        // counting restarts from startTime.
        val previousPos = previousMarker
            ?.takeIf { it.assetId == tvapiAssetID }
            ?.stopMarker
            ?.position ?: startTime
        // When the marker is built from the given position, each tick moves the stored position
        // forward by 10000 ms, so a start of 60000 reads 70000 after one tick and 80000 after two.
        buildTvApiStopMarker(previousPos + EVENTS_DELAY_SAVE, false)?.let { dp.getAppPreferences().localTvapiStopMarker = it }
    }

    fun startTracking(
        asset: ShortAsset? = null,
        startMarker: Long,
        duration: Long,
        endTime: Long? = null,
        tvapiId: String? = null
    ) {
        // Content counts as downloaded exactly when a tvapiId is passed; online live or current
        // assets are not tracked at all.
        isOnlineContent = tvapiId == null
        if (isOnlineContent && asset != null && asset.isLiveOrCurrent()) return
        scope.launch {
            tvapiAssetID = asset?.id ?: tvapiId
            if (isAssetIdBlank()) return@launch

            nextAssetThreshold = endTime ?: STOP_MARKER_TIME_RESTRICTION_MS
            startTime = startMarker
            this@StopMarkerController.duration = duration

            // timerSet is false on the first call and after finishTimer. That call drops the
            // previously saved marker and persists a fresh one, while later calls only rewrite the
            // local copy 10000 ms past the new start.
            if (!timerSet) {
                savedStopMarker = null
                timerSet = true
                countdownTimer.pause()
                persistStopMarker()
                buildTvApiStopMarker(startMarker, false)?.let { dp.getAppPreferences().localTvapiStopMarker = it }
            } else {
                countdownTimer.cancel()
                countdownTimer.pause()
                val stopMarker = buildTvApiStopMarker(startMarker + EVENTS_DELAY_SAVE, false)
                if (stopMarker != null) {
                    dp.getAppPreferences().localTvapiStopMarker = stopMarker
                }
            }
        }
    }

    /**
     * timerSet is cleared even when no save happened, so the next startTracking takes its
     * first-call branch.
     */
    fun finishTimer(progress: Long) {
        if (timerSet) {
            countdownTimer.cancel()
            val stopMarker = saveStopMarkerAt(progress)
            savedStopMarker = stopMarker
        }
        timerSet = false
    }

    fun isCountdownRunning(): Boolean = countdownTimer.isRunning()
    fun startCountdown() {
        if (timerSet && !countdownTimer.isRunning()) countdownTimer.start()
    }

    fun pauseCountdown() {
        if (timerSet && countdownTimer.isRunning()) countdownTimer.pause()
    }

    fun saveStopMarkerAt(progress: Long? = null): ShortStopMarker? {
        var stopMarker = dp.getAppPreferences().localTvapiStopMarker
        var returned: ShortStopMarker? = null
        var assetId: String? = null
        var pos: Long
        var durationMillis: Long? = null
        var finished: Boolean

        // Nothing is saved or sent unless a locally stored marker carries a non-blank asset id; in
        // that case the result is null.
        if (!hasValidAssetId(stopMarker)) return returned

        pos = progress ?: ((stopMarker?.stopMarker?.position ?: 0) + EVENTS_DELAY_SAVE)
        finished = stopMarker?.stopMarker?.finished ?: false

        stopMarker?.run {
            assetId = stopMarker.assetId
            durationMillis = stopMarker.stopMarker.duration
        }

        durationMillis?.let {
            if (durationMillis!! > 0) {
                // Near the end the marker is marked finished with position -1: duration 3600000
                // and pos 3580000 leave 20000 ms, which is under the 30000 ms default threshold.
                if (durationMillis!! - pos <= nextAssetThreshold) {
                    pos = -1
                    finished = true
                }
            }

            val stopMarker = getOrCreateStopMarker(
                position = pos,
                duration = it,
                finished = finished
            )

            assetId?.let {
                scope.launch {
                    sendStopMarker(assetId!!, stopMarker)

                    // After a finished marker is sent the local copy is dropped; otherwise it is
                    // rewritten at the sent position.
                    dp.getAppPreferences().localTvapiStopMarker =
                        if (finished) null else buildTvApiStopMarker(pos, false)
                }
            }
            savedStopMarker = stopMarker
            returned = stopMarker
        }

        return returned
    }

    suspend fun sendStopMarker(assetId: String, stopMarker: ShortStopMarker) {
        // For downloaded content only the position is kept, in the DAO; online content is posted,
        // and a non-null result is logged.
        if (!isOnlineContent) {
            downloadsDaoAccess.saveStopMarker(stopMarker.position, assetId)
            return
        }
        val result = markersController.postStopMarker(assetId, stopMarker)
        result?.let {
            Log.d(TAG, "StopMarker added correctly.")
        }
    }

    companion object {
        private const val TAG = "StopMarkerController"
        private const val EVENTS_DELAY_SAVE = 10000
        private const val EVENTS_DELAY_SEND_DEFAULT = 300000
        private val STOP_MARKER_TIME_RESTRICTION_MS =
            TimeUnit.SECONDS.toMillis(30)
    }
}
