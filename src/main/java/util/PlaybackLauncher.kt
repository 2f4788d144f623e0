/*
 * Starts casting an asset on the mirror player from the application coroutine scope, so the work
 * outlives the calling screen. A channel is first resolved to its current program when possible.
 * Liveness is derived from the caller's flag and the asset, and nothing happens when no player is
 * available.
 */
package util

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import kotlinx.coroutines.launch

object PlaybackLauncher {

    private suspend fun fetchChannel(channelID: String): ShortChannel? {
        val api = ExApplication.appComponent().assetApi()
        val result = api.singleAsset(channelID)
        return (getData(result) as? ShortChannel)
    }

    fun play(
            shortAsset: ShortAsset,
            shortStopMarker: ShortStopMarker? = null,
            isLiveStream: Boolean? = null,
            startingPoint: PlayerStartingPoint,
            playlistParam: String?
    ) {

        ExApplication.appComponent().applicationScope.launch {
            val resolvedShortAsset = if (shortAsset is ShortChannel) {
                // For a channel, the program from its own now is used first, then the now of a
                // freshly fetched copy, and the channel itself as a last resort.
                shortAsset.now ?: fetchChannel(shortAsset.id)?.now ?: shortAsset
            } else shortAsset

            // Checked on the original asset, so a channel counts as live even after it resolves to
            // a program; an isLiveStream of false or null never forces a live asset to non-live.
            val isLive = isLiveStream == true || shortAsset is ShortChannel || shortAsset.isLiveStream()
            val player = ExApplication.appComponent().mirrorPlayerProvider.getPlayer()
            player?.startCasting(resolvedShortAsset, shortStopMarker, isLive, startingPoint, playlistParam)
        }
    }
}
