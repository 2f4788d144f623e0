package app.di.module

import android.app.Activity
import android.content.BroadcastReceiver

/**
 * What the data-provider layer is told about the app: the screens it opens to log in again or
 * to ask for an update, the receiver of its notifications, and the version and device naming it
 * reports to the server.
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
    /** The name the data-provider layer reports itself under, with [dpVersion]. */
    val dpName: String get() = "DataProvider"

    val dpVersion: String get() = appVersionName

    /** The prefix of the device ids this app registers. */
    fun getPrefix(): String = devicePrefix
}
