/*
 * Reports the device's playback capabilities. These are Widevine DRM properties, read once from a
 * MediaDrm instance, plus fixed strings for the scheme, the streaming format and the player
 * library. The first lazyDrmValue call, made by the first delegate's initializer, opens MediaDrm,
 * loads all four properties into the backing fields and then closes it. Each delegate holds the
 * value of its field at that moment. Any failure leaves the affected values null.
 */
package app.player.source

import android.media.MediaDrm
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import app.norvator.tv.norvator.model.player.MediaDRMSystemWithInfo

@UnstableApi
object PlayerInfoHelper {
    private const val TAG = "PlayerInfoHelper"
    private var isInitialised = false

    // Declared before the delegates so their initial values do not overwrite the DRM info read below
    private var securityLevelValue: String? = null
    private var systemIdValue: String? = null
    private var hdcpLevelValue: String? = null
    private var maxHdcpLevelValue: String? = null

    private val securityLevelLazy: Lazy<String?> = lazyDrmValue { securityLevelValue }
    private val systemIdLazy: Lazy<String?> = lazyDrmValue { systemIdValue }
    private val hdcpLevelLazy: Lazy<String?> = lazyDrmValue { hdcpLevelValue }
    private val maxHdcpLevelLazy: Lazy<String?> = lazyDrmValue { maxHdcpLevelValue }

    /**
     * Any exception is logged and gives null, so one unreadable property does not stop the others
     * from loading.
     */
    private fun readProperty(drm: MediaDrm, propertyName: String): String? = try {
        drm.getPropertyString(propertyName)
    } catch (e: Exception) {
        Log.e(TAG, "Unable to retrieve device DRM info ($propertyName)")
        null
    }

    private val securityLevel: String? get() = securityLevelLazy.value
    private val systemId: String? get() = systemIdLazy.value

    private fun lazyDrmValue(getter: () -> String?): Lazy<String?> {
        // Only the first delegate's initializer opens MediaDrm. The later three just take the
        // values that call has already loaded. If construction fails, drm is null, neither branch
        // runs, and every value stays null.
        if (!isInitialised) {
            isInitialised = true
            val drm: MediaDrm? = try {
                MediaDrm(C.WIDEVINE_UUID)
            } catch (e: Exception) {
                Log.e(TAG, "Unable to instantiate Media DRM")
                null
            }
            val readDrmInfo: (MediaDrm) -> Unit = { loadDrmInfo(it) }
            // Where MediaDrm is AutoCloseable, use closes it even if reading throws. Otherwise
            // release is called after reading.
            if (drm is AutoCloseable) {
                drm.use { readDrmInfo(drm) }
            } else if (drm != null) {
                readDrmInfo(drm)
                drm.release()
            }
        }
        // lazyOf evaluates getter now, so the Lazy holds a fixed value rather than deferring the
        // read.
        return lazyOf(getter())
    }

    private fun loadDrmInfo(drm: MediaDrm) {
        securityLevelValue = readProperty(drm, "securityLevel")
        systemIdValue = readProperty(drm, "systemId")
        hdcpLevelValue = readProperty(drm, "hdcpLevel")
        maxHdcpLevelValue = readProperty(drm, "maxHdcpLevel")
    }

    val drmSchemes: List<String> get() = listOf("Widevine")

    /**
     * A new list is built on each access from the cached security level and system id.
     */
    val drmSystems: List<MediaDRMSystemWithInfo>
        get() = listOf(MediaDRMSystemWithInfo(drmScheme = "Widevine", securityLevel, systemId))

    val hdcpLevel: String? get() = hdcpLevelLazy.value
    val maxHdcpLevel: String? get() = maxHdcpLevelLazy.value

    val streamingFormats: List<String> get() = listOf("DASH")

    val libraryName: String get() = "AndroidXMedia3"

    val libraryVersion: String get() = "1.2.0"
}
