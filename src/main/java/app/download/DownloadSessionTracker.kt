/*
 * Measures one playback session and reports it when the session ends. startSession must come
 * before startTimer, because startTimer does nothing while uuid is empty. Once launched in scope,
 * the timer adds one to duration every second, and adds to durationExPause only while it is not
 * paused. finishSession stops the timer and packs the counters into a DownloadPlaybackSession. It
 * sends that session when connected, stores it in preferences when offline, and then clears all
 * state.
 */
package app.download

import app.di.module.AppPreferences
import app.download.report.DownloadReporter
import app.network2.NetworkMonitor
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackSession
import app.norvator.tv.norvator.model.tvapi.getNowInTvApiDateFormat
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.isActive

class DownloadSessionTracker(
    private val sharedPrefs: AppPreferences,
    private val networkReceiver: NetworkMonitor,
    private val downloadStatisticsManager: DownloadReporter,
    private val scope: CoroutineScope
) {
    private var timerJob: Job? = null
    private var isPaused = false

    private var startTime = ""
    private var uuid = ""
    private var statsBlob = ""

    private var duration = 0L
    private var durationExPause = 0L

    // Counts elapsed seconds; paused seconds are left out of durationExPause
    private var timerFlow: Flow<Long> = flow {
        // The loop ends when finishSession cancels the job. For example, 10 seconds with 3 of them
        // paused gives duration 10 and durationExPause 7.
        while (coroutineContext.isActive) {
            delay(1000)
            duration++
            if (!isPaused) durationExPause++
        }
    }

    /**
     * An empty uuid means no session is active. startSession sets it and resetState clears it, so
     * calls made outside a session are skipped.
     */
    private fun runIfSessionActive(doIfValid: () -> Unit) {
        if (uuid.isNotEmpty()) doIfValid()
    }

    private fun resetState() {
        startTime = ""
        uuid = ""
        statsBlob = ""

        duration = 0L
        durationExPause = 0L

        isPaused = false
        timerJob = null
    }

    fun finishSession() {
        // Cancelling first stops the counters from changing while they are copied into the
        // session.
        timerJob?.cancel()

        runIfSessionActive {
            val session = DownloadPlaybackSession(
                statsBlob = statsBlob,
                startTime = startTime,
                sessionId = uuid,
                duration = duration,
                durationExPause = durationExPause,
            )

            if (networkReceiver.isConnected()) sendSessionToStatistics(session) else saveSessionToPrefs(session)
        }

        // Runs even when no session was active, leaving the tracker ready for the next
        // startSession.
        resetState()
    }

    private fun saveSessionToPrefs(session: DownloadPlaybackSession) {
        sharedPrefs.saveDownloadSession(session)
    }

    private fun sendSessionToStatistics(session: DownloadPlaybackSession) {
        downloadStatisticsManager.sendReport(listOf(session))
    }

    fun startSession(statsBlob: String) {
        this.statsBlob = statsBlob
        this.uuid = UUID.randomUUID().toString()
        this.startTime = getNowInTvApiDateFormat()
    }

    fun pauseTimer() {
        isPaused = true
    }

    fun resumeTimer() {
        isPaused = false
    }

    /**
     * The flow is cold, so each launch runs its own loop. The Job is kept so that finishSession
     * can cancel it.
     */
    fun startTimer() = runIfSessionActive { timerJob = timerFlow.launchIn(scope) }

    companion object
}
