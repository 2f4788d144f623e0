/*
 * Immutable bundle of everything needed to start a short asset: the asset, an optional stop
 * marker, live and pause flags, the starting point, and the preferred playlist, subtitle and audio
 * tracks.
 */
package app.player.model

import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker

data class ShortAssetData(
    val asset: ShortAsset,
    val stopMarker: ShortStopMarker?,
    val isLive: Boolean,
    val shouldPause: Boolean,
    val pausePosition: Long?,
    val startingPoint: PlayerStartingPoint,

    val playlistParam: String?,
    val preferredSubtitles: String?,
    val preferredAudio: String?
)
