package app.cast.ui

import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.isLiveStream

/**
 * Works out how an asset streams on a cast device: a trailer when the trailer was asked for, a live
 * stream from its start (RESTART) when [restart] holds, live otherwise, and VOD for everything that
 * is not live.
 */
object StreamTypeResolver {

    fun resolve(asset: ShortAsset, restart: Boolean, startingPoint: PlayerStartingPoint? = null): StreamType = when {
        startingPoint == PlayerStartingPoint.TRAILER -> StreamType.TRAILER
        asset.isLiveStream() -> if (restart) StreamType.RESTART else StreamType.LIVE_TV
        else -> StreamType.VOD
    }

    /** The type the receiver reports by name; null for a name it doesn't know. */
    fun resolve(streamType: String?): StreamType? =
        StreamType.values().firstOrNull { it.name.equals(streamType, ignoreCase = true) }
}

fun resolveStreamType(asset: ShortAsset, restart: Boolean): StreamType = StreamTypeResolver.resolve(asset, restart)
