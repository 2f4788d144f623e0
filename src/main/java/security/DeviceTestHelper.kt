package security

import android.content.Context
import app.di.module.AppPreferences

/**
 * The root check of the device. It runs while the root check setting is on; its result is kept in
 * the preferences, where a rooted device is then reported with an error.
 */
class DeviceTestHelper(private val context: Context, private val sharedPrefs: AppPreferences) {

    val isInRootCheckingMode: Boolean
        get() = sharedPrefs.isRootCheckEnabled

    /** A rooted device is told so with an error while the root check is on. */
    val isInRootedErrorMode: Boolean
        get() = sharedPrefs.isRootCheckEnabled

    /** The result of the last check. */
    val isDeviceRooted: Boolean
        get() = sharedPrefs.isDeviceRooted

    /** Checks the device now, keeps the result and logs it. */
    fun checkRootedDevice(logger: (String) -> Unit) {
        val rooted = RootChecker(context).isRooted()
        sharedPrefs.isDeviceRooted = rooted
        logger("Root check: device ${if (rooted) "is" else "is not"} rooted")
    }
}
