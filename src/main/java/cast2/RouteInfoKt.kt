/*
 * Extension functions on a media router route read the Cast device stored in the route's extras
 * bundle. From it they get the device's host address and connection state, and they probe whether
 * that address answers. isReachable depends on getDeviceAddress, which depends on device().
 */
package cast2

import androidx.mediarouter.media.MediaRouter.RouteInfo
import com.google.android.gms.cast.CastDevice
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun RouteInfo.device(): CastDevice? = CastDevice.getFromBundle(extras)

fun RouteInfo.getDeviceAddress(): String? {
    val address = this.device()?.inetAddress
    return address?.hostAddress
}

fun RouteInfo.isConnectingOrConnected() =
    connectionState == RouteInfo.CONNECTION_STATE_CONNECTING || connectionState == RouteInfo.CONNECTION_STATE_CONNECTED


/**
 * Runs on the IO dispatcher because address lookup and InetAddress.isReachable block. It makes up
 * to attempts probes, each waiting timeout milliseconds, and stops at the first success. If
 * attempts is zero or less, there is no address, or any exception occurs, the result is false.
 */
suspend fun RouteInfo.isReachable(attempts: Int, timeout: Int): Boolean {
    return withContext(Dispatchers.IO) {
        var isReachable = false
        try {
            val inetAddress = getDeviceAddress()?.let { InetAddress.getByName(it) }
            if (inetAddress != null) {
                for (i in 0 until attempts) {
                    if (inetAddress.isReachable(timeout)) {
                        isReachable = true
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        isReachable
    }
}
