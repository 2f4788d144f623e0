/*
 * Polls the attached ExoPlayer's position every 200 ms on the player's application looper, pushes
 * it to a listener and reports jumps as seeks. One eager singleton is shared, so attaching a
 * second player replaces the first. attachPlayer sets the player, listener and reference position,
 * then starts a self-reposting runnable. Each poll compares the position with the reference
 * predicted by the previous poll. resyncAfterStall shifts the reference by the elapsed wall time
 * and polls at once. release cancels the runnable and drops the player and listener.
 */
package tv.zenmetor.smartlib.player

import android.os.Handler
import android.os.Looper

import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer

import tv.zenmetor.smartlib.engine.manager.LoggerManager

class Media3StateManager {

    companion object {

        private val instance = Media3StateManager()

        @Synchronized
        fun getInstance(): Media3StateManager {
            return instance
        }

        /**
         * Locks on the manager so a poll cannot interleave with resyncAfterStall. The early return
         * skips the lastSyncTime update when no player is attached.
         */
        private fun pollPosition(instance: Media3StateManager) {
            synchronized(instance) {
                if (instance.player == null) {
                    return
                } else {
                    try {
                        instance.updatePosition()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            instance.lastSyncTime = System.currentTimeMillis()
        }
    }

    private var player: ExoPlayer? = null
    private var listener: IListener? = null
    private var period: Timeline.Period? = null
    /**
     * The position in milliseconds where the next poll is expected to land. Positions outside plus
     * or minus 400 ms of it count as seeks.
     */
    private var seekReferencePosition: Long = 0
    /**
     * Wall-clock milliseconds of the last completed poll, used by resyncAfterStall to estimate the
     * time elapsed.
     */
    private var lastSyncTime: Long = 0
    private var handler: Handler? = null
    private var pollRunnable: Runnable? = null

    // For live content, the position is made absolute using the window start time when known
    private fun getAdjustedPosition(): Long {
        var position: Long = 0

        player?.let {
            position = it.currentPosition

            if (it.isCurrentMediaItemDynamic) {
                val timeline = it.currentTimeline
                if (!timeline.isEmpty) {
                    val window = timeline.getWindow(it.currentMediaItemIndex, Timeline.Window())
                    var presentationStartTime = window.windowStartTimeMs
                    if (presentationStartTime != C.TIME_UNSET) {
                        presentationStartTime += it.currentPosition
                        return presentationStartTime
                    }

                    period?.let { periodNotNull ->
                        position -= timeline.getPeriod(it.currentPeriodIndex, periodNotNull).positionInWindowMs
                    }
                }
            }
        }

        return position
    }

    private fun updatePosition() {
        val currentPlayer = player
        if (currentPlayer != null) {
            val currentListener = listener
            if (currentListener != null) {
                currentListener.onUpdatePlayerPosition(currentPlayer, getAdjustedPosition())

                // Example: with a reference of 10,200, a position of 10,250 is normal. A position
                // of 15,000 is a forward seek and calls onSeek(10200, 15000).
                val seekTreshold: Long = 400L
                val lowerBound = seekReferencePosition - seekTreshold
                val upperBound = seekReferencePosition + seekTreshold

                // A position too far from the expected one is reported as a seek
                if (getAdjustedPosition() < lowerBound || getAdjustedPosition() > upperBound) {
                    currentListener.onSeek(currentPlayer, seekReferencePosition, getAdjustedPosition())
                    if (getAdjustedPosition() < lowerBound) {
                        LoggerManager.getInstance().printDebugLogs("BpkStateManager", "backward seek...beginning : " + seekReferencePosition + "....end : " + getAdjustedPosition())
                    } else if (getAdjustedPosition() > upperBound) {
                        LoggerManager.getInstance().printDebugLogs("BpkStateManager", "forward seek...beginning : " + seekReferencePosition + "....end : " + getAdjustedPosition())
                    }
                }

                val positionUpdateInterval: Int = 200
                // The next poll runs about 200 ms later, so the next expected position is the
                // current one plus that interval.
                seekReferencePosition = getAdjustedPosition() + positionUpdateInterval
            }
        }
    }

    fun release() {
        if (player != null) {
            LoggerManager.getInstance().printDebugLogs("BpkStateManager", "Destroying player state manager")
            // Removing pending callbacks and nulling pollRunnable together stops the loop, because
            // a runnable that is already running reposts itself only while it is still the current
            // pollRunnable.
            pollRunnable?.let {
                handler?.removeCallbacks(it)
            }
            pollRunnable = null
            player = null
            listener = null
        }
    }

    fun resyncAfterStall() {
        val predictedTime = System.currentTimeMillis() - lastSyncTime
        // Moves the reference forward by the wall time since the last poll, minus the 200 ms
        // already added, so playback that continued or stalled is not mistaken for a seek.
        seekReferencePosition += (predictedTime - 200)
        synchronized(this) {
            if (player == null) {
                return
            } else {
                try {
                    updatePosition()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        lastSyncTime = System.currentTimeMillis()
    }

    fun attachPlayer(player: ExoPlayer, listener: IListener?) {
        this.player = player
        // Replaces any previous player, listener and period without cancelling an earlier
        // runnable. That runnable stops reposting because its identity no longer matches
        // pollRunnable.
        this.period = Timeline.Period()
        this.listener = listener

        seekReferencePosition = getAdjustedPosition()
        lastSyncTime = 0

        if (this.player != null) {
            val looper = player.applicationLooper ?: Looper.getMainLooper()
            val pollHandler = Handler(looper)
            handler = pollHandler
            pollRunnable = object : Runnable {
                override fun run() {
                    pollPosition(this@Media3StateManager)
                    if (this@Media3StateManager.pollRunnable === this) {
                        pollHandler.postDelayed(this, 200L)
                    }
                }
            }

            listener?.onUpdatePlayerPosition(player, seekReferencePosition)
            // The first poll runs synchronously on the caller's thread, and later polls run on the
            // player's looper every 200 ms.
            pollRunnable?.run()
        }
    }

    interface IListener {
        fun onUpdatePlayerPosition(player: ExoPlayer, currentPosition: Long)
        fun onSeek(player: ExoPlayer, expectedPosition: Long, currentPosition: Long)
    }
}
