/*
 * Decides whether Google Play services are usable, keeping the first answer for the life of the
 * instance. Availability is checked only when the config enables either feature; otherwise the
 * answer is true. If an activity is given, a user-resolvable error shows the library's error
 * dialog, and cancelling that dialog finishes the activity.
 */
package app.di.core

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import features.AppConfigProvider

class GooglePlayServicesChecker(
    private val flavorConstants: AppConfigProvider,
    private val activity: Activity? = null
) {

    companion object {
        private fun finishActivity(checker: GooglePlayServicesChecker, di: DialogInterface) {
            checker.activity?.finish()
        }
    }

    /**
     * Null until the first call; every later call returns this, even when it is false.
     */
    private var googlePlayServicesEnabled: Boolean? = null

    private val PLAY_SERVICES_RESOLUTION_REQUEST = 9000

    private fun isPlayServicesAvailable(context: Context): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(context)
        if (result == ConnectionResult.SUCCESS) {
            return true
        } else {

            // The dialog is skipped for SERVICE_INVALID and when no activity exists; false is
            // returned either way.
            if (googleAPI.isUserResolvableError(result) && result != ConnectionResult.SERVICE_INVALID) {
                if (activity != null) {
                    googleAPI.showErrorDialogFragment(
                        activity, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST
                    ) { di -> finishActivity(this, di) }
                }
            }
        }
        return false
    }

    fun isGooglePlayServicesEnabled(context: Context): Boolean {
        return googlePlayServicesEnabled ?: if (flavorConstants.isFeatureM7Fcm() || flavorConstants.isFeatureChromecast()) {
            isPlayServicesAvailable(context)
        } else {
            true
        }.also {
            googlePlayServicesEnabled = it
        }
    }

}
