/*
 * Assembles a media parameters request that describes the player library, its format, DRM and
 * security capabilities, and the current network type. Every value is read at call time, so
 * repeated calls can differ as ad setup or connectivity changes.
 */
package app.di.core

import android.net.ConnectivityManager
import app.network2.NetworkMonitor
import app.player.source.PlayerInfoHelper
import app.norvator.tv.norvator.model.player.MediaParametersFactory
import app.norvator.tv.norvator.model.player.PlayerCapabilities
import app.norvator.tv.norvator.model.player.PlayerInfo
import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import ads.NorvatorAdManager

class NetworkMediaParametersFactory(
        private val connectivityManager: ConnectivityManager,
        private val smartLibManager: NorvatorAdManager
): MediaParametersFactory {
    /**
     * adSchemes reflects whether the ad manager is initialized, dynamicMpds is always true, and a
     * null continueFrom passes through unchanged as continuePlayingFrom.
     */
    override fun getMediaParametersRequest(continueFrom: String?) = MediaParametersRequest(
            PlayerInfo(
                    PlayerInfoHelper.libraryName,
                    PlayerInfoHelper.libraryVersion,
                    PlayerCapabilities(
                            streamingFormats = PlayerInfoHelper.streamingFormats,
                            drmSchemes = PlayerInfoHelper.drmSchemes,
                            adSchemes = smartLibManager.isInitialized(),
                            dynamicMpds = true,
                            secureCapabilities = PlayerInfoHelper.drmSystems,
                            requestedSecurityLevel = PlayerInfoHelper.hdcpLevel,
                            requestedResolution = PlayerInfoHelper.maxHdcpLevel
                    )
            ),
            networkType = NetworkMonitor.getConnectionType(connectivityManager).type,
            continuePlayingFrom = continueFrom
    )
}
