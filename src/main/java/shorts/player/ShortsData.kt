/*
 * Holds the state for one short: its asset and position, plus media URL, media source, player and
 * redirect details that start null and are filled in as loading proceeds.
 */
package shorts.player

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset

data class ShortsData(
    val asset: ShortAsset,
    val position: Int,
    val mediaUrl: Expirable<MediaUrl>? = null,
    var isMediaUrlPending: Boolean = false,
    val mediaUrlError: Boolean = false,
    val mediaUrlRequestTime: Long? = null,
    val mediaSource: Expirable<MediaSource>? = null,
    val playerItem: PlayerItem? = null,
    val assetMedia: AssetMediaUrl? = null,
    val redirectedUrl: String? = null,
    var playWhenReady: Boolean = false
) {
    /**
     * Null until a player item is assigned.
     */
    val player: ExoPlayer? get() = playerItem?.player
}
