/*
 * Counts down on the main looper. start() fixes an end instant on the elapsed-realtime clock, and
 * each tick recomputes the time left from that instant, so late ticks do not add drift. The tick,
 * start, pause and cancel share the running flag and millisLeft.
 */
package app.player.source

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A countdown that can be paused: [onTick] every [countDownInterval] ms and [onFinish] once
 * [millisInFuture] ms have run. [pause] keeps the time left for the next [start]; [cancel] resets it.
 */
abstract class CountdownTimer(private val millisInFuture: Int, private val countDownInterval: Int) {
    /**
     * The handler is bound to the main looper, so onTick and onFinish always run on the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var millisLeft = millisInFuture.toLong()
    private var stopAt = 0L
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            millisLeft = stopAt - SystemClock.elapsedRealtime()
            if (millisLeft <= 0) {
                running = false
                // millisLeft is reset to the full duration before onFinish runs, so a start()
                // called from onFinish begins a fresh countdown.
                millisLeft = millisInFuture.toLong()
                onFinish()
            } else {
                onTick(millisLeft)
                // The next delay is capped at the time left. For example, an interval of 1000 with
                // 300 ms left posts after 300 ms, so onFinish is not late by almost a whole
                // interval.
                handler.postDelayed(this, minOf(countDownInterval.toLong(), millisLeft))
            }
        }
    }

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    fun isRunning(): Boolean = running

    fun start() {
        if (running) return
        running = true
        // If a pause left millisLeft at 0, the first tick is posted with no delay and finishes at
        // once.
        stopAt = SystemClock.elapsedRealtime() + millisLeft
        handler.postDelayed(tick, minOf(countDownInterval.toLong(), millisLeft))
    }

    fun pause() {
        // Only a running timer recomputes millisLeft, so pausing twice keeps the first value.
        // coerceAtLeast(0) covers a pause that comes after the end instant has passed but before
        // the tick has run.
        if (running) millisLeft = (stopAt - SystemClock.elapsedRealtime()).coerceAtLeast(0)
        running = false
        handler.removeCallbacks(tick)
    }

    fun cancel() {
        running = false
        handler.removeCallbacks(tick)
        millisLeft = millisInFuture.toLong()
    }
}
