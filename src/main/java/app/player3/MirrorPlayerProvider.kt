/*
 * Chooses which remote playback controller to hand out, based on the player type reported by the
 * cast controller. getPlayer returns the Chromecast controller only when the current type is
 * CHROMECAST, Google Play Services is enabled and a CastContext exists; every other case yields
 * null.
 */
package app.player3

import android.app.Application
import android.util.Log
import app.cast.player.CastPlayerBase
import app.cast.player.ChromecastController
import app.di.core.GooglePlayServicesChecker
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import cast.CastController
import com.google.android.gms.cast.framework.CastContext
import features.AppConfigProvider

class MirrorPlayerProvider(
    private val mirrorHandler: CastController,
    private val application: Application,
    private val castContext: CastContext?,
    private val flavorConstants: AppConfigProvider,
    private val chromecastPlayerController: ChromecastController
) {

    fun getChromecastPlayerIfAvailable(): ChromecastController? {
        // Play Services is checked before the CastContext null check, and the same Play Services
        // log line is written even when only the CastContext is missing.
        return if (GooglePlayServicesChecker(flavorConstants).isGooglePlayServicesEnabled(application) && castContext != null) {
            chromecastPlayerController
        } else {
            Log.e(TAG, "PlayServices is not available")
            null
        }
    }

    fun getMirrorHandler(): CastController = mirrorHandler

    fun getPlayerType(): PlayerTypes {
        return mirrorHandler.currentPlayerType()
    }

    fun getPlayer():CastPlayerBase? {
        return when(getPlayerType()){
            PlayerTypes.CHROMECAST -> getChromecastPlayerIfAvailable()
            else -> null
        }
    }

    companion object {
        private const val TAG = "MirrorPlayerProvider"
    }
}
