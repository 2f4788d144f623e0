/*
 * Callbacks that CountdownController invokes from its tickers as remaining time runs down.
 */
package app.player.source

interface CountdownListener {
    fun onFinish()
    fun onReset()
    fun onProgress(progress: Long)
    fun onCountdown(countdownInSeconds: Int)
    fun onCancelled()
    fun onThirtySecondsPassed()
    fun onNearEnd()
}
