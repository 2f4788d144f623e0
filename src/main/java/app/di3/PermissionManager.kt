package app.di3

import android.app.Activity

/**
 * What the user may do: act on an account (rent, pick a quality, download) and receive
 * notifications.
 */
interface PermissionManager {
    fun isLoggedIn(): Boolean

    /** A signed-in user with an account of their own (not the demo user). */
    fun isGranted(): Boolean

    fun canDownload(): Boolean

    /** The permissions the user holds, by name. */
    fun permissions(): List<String>

    /** Asks for the notification permission, or opens the app's notification settings. */
    suspend fun requestNotificationPermission(activity: Activity)
}
