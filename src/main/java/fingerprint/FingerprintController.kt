/*
 * Shows the user's fingerprint key over playback, at a new place each time, while the fingerprint
 * service answers its is-alive URL. `checkAvailability` probes the is-alive URL on the IO
 * dispatcher and stores the answer in a shared flag that starts false. `startScan` runs a loop in
 * the given scope: it waits the preference interval, then emits a `FingerprintResult` with the
 * key, a five-second display time and a random position, but only while the flag is true. Both
 * read the preferences afresh on every check or pass, so changed values apply at the next
 * iteration. Screens collect the results through `fingerprintResults`.
 */
package fingerprint

import app.di.module.AppPreferences
import app.norvator.tv.norvator.model.fingerprint.FingerprintResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlin.random.Random

/**
 * Shows the user's fingerprint key over playback at the interval the session gave, at a new place
 * each time, while the fingerprint service answers its is-alive URL.
 */
class FingerprintController(
    private val sharedPrefs: AppPreferences,
    private val scope: CoroutineScope,
) {
    /**
     * With no collector, emissions are dropped. The one-slot buffer lets `emit` proceed without
     * waiting when a collector lags by one result.
     */
    private val results = MutableSharedFlow<FingerprintResult>(extraBufferCapacity = 1)
    private val client by lazy { OkHttpClient() }

    /**
     * Volatile because it is written from the IO coroutine and read by the scan loop.
     */
    @Volatile
    private var isAvailable = false
    private var scanJob: Job? = null

    fun fingerprintResults(): Flow<FingerprintResult> = results

    /** Asks the is-alive URL whether fingerprinting is on; without a key, URL or interval it is off. */
    fun checkAvailability() {
        val url = sharedPrefs.fingerprintIsAliveUrl
        // Resets the flag, so a removed key, URL or interval stops results even while a scan runs.
        if (url.isNullOrBlank() || sharedPrefs.fingerprintKey.isNullOrBlank() || sharedPrefs.fingerprintTimeIntervalMillis <= 0) {
            isAvailable = false
            return
        }
        scope.launch(Dispatchers.IO) {
            // Any exception or non-success status gives false; `use` closes the response.
            isAvailable = runCatching {
                client.newCall(Request.Builder().url(url).build()).execute().use { it.isSuccessful }
            }.getOrDefault(false)
        }
    }

    fun startScan() {
        // A running scan is kept, so repeated calls start no second loop.
        if (scanJob?.isActive == true) return
        scanJob = scope.launch {
            while (isActive) {
                val interval = sharedPrefs.fingerprintTimeIntervalMillis
                // An interval of 0 or below ends the loop for good; only a new `startScan`
                // restarts it.
                if (interval <= 0) break
                delay(interval)
                val key = sharedPrefs.fingerprintKey
                if (isAvailable && !key.isNullOrBlank()) {
                    results.emit(
                        FingerprintResult(key, DISPLAY_MILLIS, x = Random.nextFloat() * 0.8f + 0.1f, y = Random.nextFloat() * 0.8f + 0.1f)
                    )
                }
            }
        }
    }

    /**
     * Leaves `isAvailable` as it was, so a later `startScan` emits at once if the service answered
     * before.
     */
    fun stopScan() {
        scanJob?.cancel()
        scanJob = null
    }

    private companion object {
        const val DISPLAY_MILLIS = 5_000L
    }
}
