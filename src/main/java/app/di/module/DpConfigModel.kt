package app.di.module

import android.app.Activity
import android.content.BroadcastReceiver
import androidx.media3.common.MediaLibraryInfo

/**
 * What the app tells about itself and its device: the activities it starts, its version, the
 * receiver of its notifications, and the prefix and code of its device ids.
 */
data class DpConfigModel(
    val appLaunchActivity: Class<out Activity>,
    val appVersionCode: Int,
    val appVersionName: String,
    val appExpiredActivity: Class<out Activity>,
    val notificationReceiver: Class<out BroadcastReceiver>,
    val isTablet: Boolean,
    val devicePrefix: String,
    val deviceCode: String,
    val androidVersion: String,
) {
    /** The player library's name and version, as the device info reports them. */
    val dpName: String get() = "media3"
    val dpVersion: String get() = MediaLibraryInfo.VERSION

    /** The prefix of the device ids this app makes. */
    fun getPrefix(): String = devicePrefix
}
