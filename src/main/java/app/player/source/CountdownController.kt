/*
 * Runs a once-a-second ticker that reports playback progress, signals once when the end is near,
 * and starts a second per-second countdown when the remaining time enters the threshold window.
 * Both window checks use two conditions: remaining seconds, from getDuration() minus
 * getProgress(), and the wall-clock value now compared with endTime. The flags for the near-end
 * and thirty-second signals stay set until cancelTimer resets them. cancelCountdown blocks a new
 * countdown until the remaining time leaves the window again.
 */
package app.player.source

import app.helpers.tickerFlow
import app.norvator.tv.norvator.model.tvapi.now
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CountdownController(
    private val scope: CoroutineScope,
    private val getProgress: () -> Long,
    private val getDuration: () -> Long
) {

    /**
     * Millisecond instant compared with now to gate both windows; -1 until setEndTime is called.
     */
    private var endTime: Long = -1

    private var timerSubscription: Job? = null
    private var countdownTimerSubscription: Job? = null

    private var listener: CountdownListener? = null
    /**
     * Set by cancelCountdown and cleared only when a tick falls outside the countdown window, so
     * the user can dismiss a countdown for the rest of that window.
     */
    private var countdownCancelled = false
    private var is30SecPassed = false
    private var nextApiCallStarted = false

    private fun checkNextApiCall(
        secondsLeft: Int,
        almostThreshold: Long,
        listener: CountdownListener
    ) {
        // With the default threshold of 15, this fires once remaining time is at most 25 seconds
        // and now is within 25000 ms of endTime.
        if (secondsLeft <= (almostThreshold + DEF_REFRESH_BINGEWATCHING_THRESHOLD) &&
            now >= endTime - TimeUnit.SECONDS.toMillis(almostThreshold + DEF_REFRESH_BINGEWATCHING_THRESHOLD) &&
            !nextApiCallStarted
        ) {
            nextApiCallStarted = true
            listener.onNearEnd()
        }
    }

    fun startCountdown(
        almostThreshold: Long = DEF_ALMOST_THRESHOLD,
        listener: CountdownListener,
        nextCountdownDuration: Long = -1
    ) {
        // Stops any earlier ticker and countdown and resets the once-only flags before a new
        // ticker starts.
        cancelTimer()
        this.listener = listener

        timerSubscription = scope.launch {
            tickerFlow(1, TimeUnit.SECONDS).collect { totalTime ->
                listener.onProgress(getProgress())

                val timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(getDuration() - getProgress()).toInt()
                // The countdown length is capped by the remaining time: with 12 s left, threshold
                // 15 and no nextCountdownDuration, it is 12; with nextCountdownDuration 5, it is
                // 5.
                val countdownSecsTotal: Long =
                    timeInSeconds.toLong().coerceAtMost(if (nextCountdownDuration == -1L) almostThreshold else nextCountdownDuration)

                checkNextApiCall(timeInSeconds, almostThreshold, listener)

                if (timeInSeconds <= almostThreshold && now >= endTime - TimeUnit.SECONDS.toMillis(
                        almostThreshold
                    )
                ) {
                    // Checking for a null countdown job stops each outer tick from starting
                    // another countdown while one is running.
                    if (!countdownCancelled && countdownTimerSubscription == null) {
                        listener.onCountdown(countdownSecsTotal.toInt())
                        countdownTimerSubscription = scope.launch {
                            tickerFlow(1, TimeUnit.SECONDS).collect { countdownTime ->
                                val remainingSecs: Int = (countdownSecsTotal - countdownTime).toInt()
                                // Reaches zero when the inner tick value equals
                                // countdownSecsTotal.
                                if (remainingSecs == 0) {
                                    listener.onFinish()
                                    // Stops the outer ticker and, through clearCountdown, this
                                    // countdown job as well.
                                    cancelTimer()
                                } else {
                                    listener.onCountdown(remainingSecs)
                                }
                            }
                        }
                    }
                } else {
                    // Outside the window, any running countdown is stopped and a dismissed
                    // countdown is allowed to start again later.
                    clearCountdown()
                    countdownCancelled = false
                }

                // Fires once per startCountdown, because only cancelTimer resets is30SecPassed.
                if (totalTime >= 30 && !is30SecPassed) {
                    is30SecPassed = true
                    listener.onThirtySecondsPassed()
                }
            }
        }
    }

    fun cancelCountdown() {
        clearCountdown()
        countdownCancelled = true
    }

    /**
     * onCancelled is sent only when a countdown job existed.
     */
    private fun clearCountdown() {
        countdownTimerSubscription?.apply {
            cancel()
            listener?.onCancelled()
        }
        countdownTimerSubscription = null
    }

    fun cancelTimer() {
        is30SecPassed = false
        timerSubscription?.cancel()
        timerSubscription = null
        nextApiCallStarted = false
        clearCountdown()
    }

    companion object {
        const val DEF_ALMOST_THRESHOLD = 15L
        private const val DEF_REFRESH_BINGEWATCHING_THRESHOLD = 10L
    }

    fun setEndTime(endTime: Long) {
        this.endTime = endTime
    }
}
