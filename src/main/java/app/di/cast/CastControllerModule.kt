/*
 * Builds the objects the cast feature needs: an optional CastContext, feature and device checks, a
 * MediaRouteSelector, the MediaRouter and a CastController. Each function is independent and reads
 * only its arguments, so they may be called in any order. Failures while creating the CastContext
 * or the route category are logged and absorbed, not rethrown.
 */
package app.di.cast

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import app.cast.ui.StopMarkerFlowDelegate
import app.di.module.AppPreferences
import app.di3.Translator
import cast.CastController
import cast.CastManager
import cast2.CastState
import cast2.CastViewRepository
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import features.AppConfigProvider
import kotlinx.coroutines.flow.MutableSharedFlow
import util.isGooglePlayServicesAvailable

class CastControllerModule {
    /**
     * Yields null in two cases: when Chromecast is disabled or Play Services is missing, and when
     * getSharedInstance throws. Callers must handle a null context.
     */
    fun createCastContext(application: Application, isChromecastEnabled: Boolean): CastContext? =
        if (isChromecastEnabled && application.isGooglePlayServicesAvailable) {
            try {
                CastContext.getSharedInstance(application.applicationContext)
            } catch (exception: Exception) {
                Log.e(TAG, "CastContext failed to be instantiated.")
                null
            }
        } else {
            null
        }

    fun provideCastState(repository: CastViewRepository): LiveData<CastState> =
        repository.castState

    fun provideStopMarkerFlowDelegate() = StopMarkerFlowDelegate(MutableSharedFlow())

    fun isFlavorCastEnabled(config: AppConfigProvider): Boolean = config.isFeatureCasting()

    /**
     * Needs both flags, while isFlavorCastEnabled checks only the first, so a flavor can enable
     * casting with Chromecast still off.
     */
    fun isCastSupported(config: AppConfigProvider): Boolean =
        config.isFeatureCasting() && config.isFeatureChromecast()

    fun isDeviceSupported(application: Application): Boolean = application.isGooglePlayServicesAvailable

    fun createRouteSelector(sharedPrefs: AppPreferences): MediaRouteSelector {
        val builder = MediaRouteSelector.Builder()
        try {
            // A null API key is turned into an empty string before the category lookup.
            val category = CastMediaControlIntent.categoryForCast(sharedPrefs.getApiKey().orEmpty())
            builder.addControlCategory(category)
        } catch (exception: Exception) {
            // When the lookup throws, the selector is still built, just with no control category
            // added.
            Log.e(TAG, "category for casting cannot be determined.")
        }
        return builder.build()
    }

    fun provideMediaRouter(application: Application): MediaRouter = MediaRouter.getInstance(application)

    /**
     * Exposed as the CastController interface, backed by a CastManager.
     */
    fun createCastManager(application: Application, translator: Translator, flavorConstants: AppConfigProvider): CastController =
        CastManager(application, translator, flavorConstants)

    companion object {
        private const val TAG = "CastControllerModule"
    }
}
