/*
 * Plays the first of the next assets with the given playlist. An empty asset list does nothing.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.tvapi.NextAssetsModel

class NextAssetPlayer(
    private val data: NextAssetsModel,
    private val activity: PlayerActivity
) {
    suspend fun execute() {
        val playlist = data.assets
        val asset = playlist.firstOrNull() ?: return
        activity.playAsset(asset, data.playlist, true)
    }
}
