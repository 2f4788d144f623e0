/*
 * Turns raw touches on a player view into player commands. The view gets its listener from
 * getTouchListener. Each event restarts a 5-second timer that force-hides the controls, records
 * which half of the view was touched and whether the touch falls inside the content frame, then
 * feeds a GestureDetector (flings and double taps) and a ScaleGestureDetector (pinch). A
 * one-finger lift starts a job that waits out the double-tap timeout and then dismisses the cue
 * button or toggles the controls, unless a fling consumed the gesture or a double tap set
 * doubleTapBlockCounter.
 */
package app.player.controls

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import androidx.lifecycle.MutableLiveData
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.R
import app.helpers.bindScopeToView
import app.helpers.delayedFlow
import app.norvator.tv.norvator.player.ui.controls.PlayerControlsView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import res.DimenRes
import util.isPhonePortrait
import kotlinx.coroutines.flow.cancellable
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Gesture handler for player.
 * Listens for and consumes swipe, scale, single and double tap events
 * and calls the appropriate methods in the callback object.
 */
class GestureHandler(
    private val context: Context,
    private val callback: PlayerControls,
    private val cuButtonCallback: PlayerControlsView.CueButtonCallback,
    private val scope: CoroutineScope
) {

    private var inactivityTimerJob: Job? = null
    private var doubleTapTimerJob: Job? = null
    /**
     * Number of upcoming single-tap jobs that must skip their action; each job decrements it,
     * never below zero.
     */
    private val doubleTapBlockCounter = MutableLiveData<Int>()

    private var screenHalf: ScreenHalf? = null
    private var playerArea: PlayerArea? = null
    private var eventIsConsumed = false

    /**
     * The swipe limits are companion vars set in init, so every new GestureHandler overwrites the
     * values shared by all instances.
     */
    companion object {
        private val DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout()
        /**
         * Seconds of touch inactivity before the controls are force-hidden.
         */
        private val INACTIVITY_TIMEOUT = 5L
        private var SWIPE_MIN_X_DISTANCE = 0
        private var SWIPE_MIN_Y_DISTANCE = 0
        private var SWIPE_MAX_OFF_PATH = 0
        private const val SWIPE_THRESHOLD_VELOCITY = 10

        private const val SCALE_GESTURE_UPPER_THRESHOLD = 1.02
        private const val SCALE_GESTURE_LOWER_THRESHOLD = 0.98

    }

    init {
        SWIPE_MAX_OFF_PATH = context.resources.getDimensionPixelSize(DimenRes.swipe_max_off_path)
        SWIPE_MIN_X_DISTANCE = context.resources.getDimensionPixelSize(DimenRes.swipe_min_distance)
        // Vertical swipes need half the horizontal distance: a 100 px minimum gives 50 px for an
        // upward swipe.
        SWIPE_MIN_Y_DISTANCE = SWIPE_MIN_X_DISTANCE / 2
    }

    fun cancelInactivityTimer() {
        inactivityTimerJob?.cancel()
    }

    /**
     * Tells whether the touch falls inside the player's content frame.
     */
    private fun computePlayerArea(event: MotionEvent): PlayerArea? {
        // Requires context to be an Activity; the cast throws otherwise.
        val exoContentFrame =
            (context as Activity).findViewById<AspectRatioFrameLayout>(R.id.exo_content_frame)

        exoContentFrame?.let {
            val glrect = Rect()
            exoContentFrame.getGlobalVisibleRect(glrect)
            // The global visible rect is in screen coordinates, so the raw coordinates are used
            // rather than view-relative x and y.
            return if (glrect.contains(event.rawX.toInt(), event.rawY.toInt()))
                PlayerArea.INSIDE else PlayerArea.OUTSIDE
        }
        // With no content frame in the layout, every touch counts as inside.
        return PlayerArea.INSIDE

    }

    private fun computeScreenHalf(view: View, event: MotionEvent): ScreenHalf {
        // Integer division: with a width of 1081 the split is at 540, so x = 540.0 falls on the
        // right.
        return if (event.x < view.width / 2) {
            ScreenHalf.LEFT
        } else {
            ScreenHalf.RIGHT
        }
    }

    private fun forwardToScaleDetector(event: MotionEvent) {
        scaleGestureDetector.onTouchEvent(event)
    }

    fun startInactivityTimer() {
        // Cancelling first keeps a single countdown, so every touch pushes the hide back by a full
        // 5 seconds.
        inactivityTimerJob?.cancel()
        inactivityTimerJob = scope.launch {
            delayedFlow(INACTIVITY_TIMEOUT, TimeUnit.SECONDS).cancellable().collect {
                callback.changeControlsVisibility(forceHide = true, withAnimation = true)
            }
        }
    }

    /**
     * Scale gesture listener
     * Zooms in or out when a pinch passes the scale thresholds.
     */
    private var onScaleGestureListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            when {
                // Scale factors between 0.98 and 1.02 are a dead band, so 1.01 does nothing and
                // 1.03 zooms in.
                detector.scaleFactor > SCALE_GESTURE_UPPER_THRESHOLD -> callback.zoomIn()
                detector.scaleFactor < SCALE_GESTURE_LOWER_THRESHOLD -> callback.zoomOut()
            }
            // Returning true makes the detector treat each move as handled, so the factor is
            // measured per move and every move past a threshold zooms again.
            return true
        }
    }

    /**
     * Must be declared after onScaleGestureListener, because property initializers run in order
     * and an earlier one would get a null listener.
     */
    private var scaleGestureDetector: ScaleGestureDetector =
        ScaleGestureDetector(context, onScaleGestureListener)

    /**
     * Gesture detector
     * Basic gesture detector which detects swipes and double taps.
     */
    private var gestureDetector = GestureDetector(
        context,
        object : BaseGestureListener() {

            /** Necessary to implement this  */
            override fun onDown(e: MotionEvent): Boolean {
                // Reports the down as unhandled while a pinch is running.
                return !scaleGestureDetector.isInProgress
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                try {

                    if (scaleGestureDetector.isInProgress) {
                        return false
                    }

                    if (e1 == null || e2 == null) return false

                    // Upward swipe is checked first. Example: start y 500 and end y 430 gives 70,
                    // above a 50 px minimum.
                    if (e1.y - e2.y > SWIPE_MIN_Y_DISTANCE && abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        callback.onSwipe(SwipeDirection.UP)
                        eventIsConsumed = true
                        return true
                    } else if (abs(e1.y - e2.y) > SWIPE_MAX_OFF_PATH)
                        return false

                    // A finger moving left (start x greater than end x) reports
                    // SwipeDirection.RIGHT, and a finger moving right reports LEFT.
                    if (e1.x - e2.x > SWIPE_MIN_X_DISTANCE && abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                        callback.onSwipe(SwipeDirection.RIGHT)
                        // Marks the gesture as consumed so the pending single-tap job skips its
                        // action.
                        eventIsConsumed = true
                        return true
                    } else if (e2.x - e1.x > SWIPE_MIN_X_DISTANCE && abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        callback.onSwipe(SwipeDirection.LEFT)
                        eventIsConsumed = true
                        return true
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return false
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                if (playerArea != null) {
                    val isLandscape = !context.isPhonePortrait()

                    // In landscape a double tap works anywhere; in portrait only inside the
                    // content frame. The screen half picks a backward or forward skip.
                    if (isLandscape || playerArea == PlayerArea.INSIDE) {
                        when (screenHalf) {
                            ScreenHalf.LEFT -> callback.on10SecBackward()
                            ScreenHalf.RIGHT -> callback.on10SecForward()
                            null -> {
                            }
                        }
                    }
                }

                // Keeps the pending single-tap timers from toggling the controls
                doubleTapBlockCounter.value = 2
                // Set to 2 because each one-finger lift of a double tap launches its own timer
                // job: the first sees 2 and sets 1, the second sees 1 and sets 0, so neither acts.
                return true
            }


        })


    private val touchListener = object : View.OnTouchListener {

        // Highest pointer count seen during the current gesture; reset on the final lift.
        private var fingersRegistered = 0

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (v == null || event == null) return false

            // Reset before the detectors run, so only a fling in this gesture can set it.
            eventIsConsumed = false

            startInactivityTimer()
            // Screen half and player area are computed before the detectors, so onDoubleTap reads
            // values from the current event.
            screenHalf = computeScreenHalf(v, event)
            playerArea = computePlayerArea(event)
            gestureDetector.onTouchEvent(event)
            forwardToScaleDetector(event)

            when (event.actionMasked) {
                MotionEvent.ACTION_UP -> {

                    // Lifts after a gesture that used two or more fingers, such as a pinch, never
                    // count as a single tap.
                    if (fingersRegistered < 2) {

                        // Waits out the double tap timeout before handling a single tap
                        doubleTapTimerJob = v.bindScopeToView().launch {

                            delayedFlow(DOUBLE_TAP_TIMEOUT.toLong(), TimeUnit.MILLISECONDS).cancellable().collect {
                                var count = doubleTapBlockCounter.value ?: 0

                                // Runs only when no double tap is blocking and no fling consumed
                                // the gesture; a visible cue button takes priority over toggling
                                // the controls.
                                if (count == 0 && !eventIsConsumed) {
                                    if (cuButtonCallback.isCueButtonVisible()) {
                                        cuButtonCallback.onCueDismissed()
                                    } else {
                                        callback.changeControlsVisibility(
                                            forceHide = false,
                                            withAnimation = true
                                        )
                                    }
                                }
                                count--

                                doubleTapBlockCounter.value = count.coerceAtLeast(0)
                            }
                        }
                    }

                    fingersRegistered = 0
                }

                else -> {
                    // Pointer-down and move events raise the count to the largest pointerCount
                    // seen.
                    fingersRegistered = fingersRegistered.coerceAtLeast(event.pointerCount)
                }
            }

            // Always claims the event so the view keeps receiving the rest of the gesture.
            return true
        }
    }

    fun getTouchListener(): View.OnTouchListener {
        return touchListener
    }


    enum class SwipeDirection { DOWN, UP, LEFT, RIGHT }

    enum class ScreenHalf { LEFT, RIGHT }

    enum class PlayerArea { INSIDE, OUTSIDE }

}
