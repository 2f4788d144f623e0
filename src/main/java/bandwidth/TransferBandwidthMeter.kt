/*
 * Turns the network transfer callbacks into a bitrate estimate. A sample window opens when the
 * first network stream starts, bytes from all concurrent network streams add into that one window,
 * and each transfer end closes it. Closing the window feeds a weighted sample to the sliding
 * median and reports it to the listeners. The estimate keeps its initial value until enough has
 * been measured overall. The callbacks that touch the counters are synchronized on the meter, so
 * one lock guards all the shared state.
 */
package bandwidth

import android.os.Handler
import android.os.SystemClock
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.SlidingPercentile

/**
 * The app's bandwidth meter: every network transfer that reports to it (the player's and the
 * downloader's data sources) feeds a sliding median of the measured bitrates, which the track
 * selection reads and the listeners (player statistics) receive after each transfer.
 */
@UnstableApi
class TransferBandwidthMeter private constructor(startTimeMs: Long) : BandwidthMeter, TransferListener {

    private val eventDispatcher = BandwidthMeter.EventListener.EventDispatcher()
    private val slidingPercentile = SlidingPercentile(MAX_WEIGHT)
    private var streamCount = 0
    private var sampleStartTimeMs = startTimeMs
    private var sampleBytesTransferred = 0L
    private var totalElapsedTimeMs = 0L
    private var totalBytesTransferred = 0L
    private var bitrateEstimate = INITIAL_BITRATE_ESTIMATE

    @Synchronized
    override fun getBitrateEstimate(): Long = bitrateEstimate

    override fun getTransferListener(): TransferListener = this

    override fun addEventListener(eventHandler: Handler, eventListener: BandwidthMeter.EventListener) {
        eventDispatcher.addListener(eventHandler, eventListener)
    }

    override fun removeEventListener(eventListener: BandwidthMeter.EventListener) {
        eventDispatcher.removeListener(eventListener)
    }

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) = Unit

    @Synchronized
    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        if (!isNetwork) return
        if (streamCount == 0) sampleStartTimeMs = SystemClock.elapsedRealtime()
        streamCount++
    }

    @Synchronized
    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
        if (isNetwork) sampleBytesTransferred += bytesTransferred
    }

    @Synchronized
    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        if (!isNetwork || streamCount == 0) return
        val nowMs = SystemClock.elapsedRealtime()
        val sampleElapsedTimeMs = (nowMs - sampleStartTimeMs).toInt()
        totalElapsedTimeMs += sampleElapsedTimeMs
        totalBytesTransferred += sampleBytesTransferred
        // A window of zero milliseconds yields no sample and no event, but its bytes still count
        // toward the totals.
        if (sampleElapsedTimeMs > 0) {
            // Example: 262,144 bytes over 500 ms gives 262144 × 8000 / 500 = 4,194,304 bit/s,
            // added with weight sqrt(262144) = 512, so larger samples weigh more in the median.
            val bitsPerSecond = sampleBytesTransferred * 8000f / sampleElapsedTimeMs
            slidingPercentile.addSample(Math.sqrt(sampleBytesTransferred.toDouble()).toInt(), bitsPerSecond)
            // The median replaces the initial 1,000,000 bit/s only once 2,000 ms or 512 KiB have
            // been measured in total; until then listeners still receive the initial value.
            if (totalElapsedTimeMs >= ELAPSED_MILLIS_FOR_ESTIMATE || totalBytesTransferred >= BYTES_TRANSFERRED_FOR_ESTIMATE) {
                bitrateEstimate = slidingPercentile.getPercentile(0.5f).toLong()
            }
            eventDispatcher.bandwidthSample(sampleElapsedTimeMs, sampleBytesTransferred, bitrateEstimate)
        }
        // If other streams are still open, the next window starts now, so their later bytes are
        // timed from this point; the byte count is reset either way.
        streamCount--
        if (streamCount > 0) sampleStartTimeMs = nowMs
        sampleBytesTransferred = 0
    }

    companion object {
        private const val MAX_WEIGHT = 2000
        private const val ELAPSED_MILLIS_FOR_ESTIMATE = 2000
        private const val BYTES_TRANSFERRED_FOR_ESTIMATE = 512 * 1024
        private const val INITIAL_BITRATE_ESTIMATE = 1_000_000L

        /** A meter whose first sample starts at [startTimeMs] (elapsed realtime). */
        fun create(startTimeMs: Long): TransferBandwidthMeter = TransferBandwidthMeter(startTimeMs)
    }
}
