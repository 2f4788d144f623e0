package app.di3

import android.app.Activity

/** What the signed-in user may do in the app, and the Android permissions it asks for. */
interface PermissionManager {
    fun isLoggedIn(): Boolean

    /** A full (not demo) account is signed in: renting and quality choice are open to it. */
    fun isGranted(): Boolean

    fun canDownload(): Boolean

    /** Asks for the notification permission, or opens the app's notification settings where it can't be asked. */
    fun requestNotificationPermission(activity: Activity)

    /** The Android permissions the app holds now. */
    fun permissions(): List<String>
}
