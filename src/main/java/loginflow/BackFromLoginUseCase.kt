package loginflow

import android.app.Activity
import app.di.module.AppPreferences

/**
 * Back pressed while the login waits for the user to free a device slot: the login is given up,
 * the session it started is dropped and the login screen reports a cancel.
 */
class BackFromLoginUseCase(private val sharedPrefs: AppPreferences) {
    fun execute(activity: Activity) {
        sharedPrefs.clearSession()
        activity.setResult(Activity.RESULT_CANCELED)
    }
}
