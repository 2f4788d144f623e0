/*
 * Extension properties on a nullable CastContext read playback state from the current cast
 * session. Each one follows the same null-safe chain: sessionManager, then currentCastSession,
 * then remoteMediaClient. Most of them read string entries from mediaStatus customData. They then
 * turn those entries into milliseconds or pass them to the track and restriction parsers. A
 * missing link in the chain or a missing key gives null. The getters keep no state and need no
 * call order, so every access reads the current status again.
 */
package cast2

import app.cast.ui.StreamTypeResolver
import app.player.track.ShortMediaTrack
import app.norvator.tv.norvator.model.tvapi.StreamType
import com.google.android.gms.cast.MediaLiveSeekableRange
import com.google.android.gms.cast.framework.CastContext
import playback.MediaTrackParser
import playback.TrickplayRestrictions
import playback.TrickplayRestrictionsParser

/**
 * These are keys in the receiver's customData JSON. Every value is read with getString, and the
 * code checks for the key with has first, so a missing key returns null instead of throwing.
 */
private const val STREAM_POSITION = "streamPosition"
private const val STREAM_TYPE_KEY = "type"

private const val MEDIA_TRACKS_KEY = "currentTrackInfo"
private const val STREAM_DURATION = "streamDuration"
private const val FF_RESTRICTIONS_KEY = "restrictions"

val CastContext?.approximateLiveRangeEnd: Long?
    get() = this?.sessionManager?.currentCastSession?.remoteMediaClient?.approximateLiveSeekableRangeEnd

val CastContext?.approximateStreamPosition: Long?
    get() = this?.sessionManager?.currentCastSession?.remoteMediaClient?.approximateStreamPosition

val CastContext?.trackInfo: List<ShortMediaTrack>?
    get() {
        // This getter has no try/catch, so an exception from getString or from MediaTrackParser
        // reaches the caller.
        val customData = this?.sessionManager?.currentCastSession?.remoteMediaClient?.mediaStatus?.customData
        return if (customData != null && customData.has(MEDIA_TRACKS_KEY)) {
            val tracks = customData.getString(MEDIA_TRACKS_KEY)
            MediaTrackParser.parseMediaTracks(tracks)
        } else null
    }

val CastContext?.streamType: StreamType?
    get() {
        val customData = this?.sessionManager?.currentCastSession?.remoteMediaClient?.mediaStatus?.customData
        return if (customData != null && customData.has(STREAM_TYPE_KEY)) {
            val streamType = customData.getString(STREAM_TYPE_KEY)
            // This return leaves the getter directly, with the same result as the if-expression
            // would give.
            return StreamTypeResolver.resolve(streamType)
        } else null
    }

val CastContext?.streamDuration: Long?
    get() {
        return try {
            val customData = this?.sessionManager?.currentCastSession?.remoteMediaClient?.mediaStatus?.customData
            if (customData != null && customData.has(STREAM_DURATION)) {
                val duration = customData.getString(STREAM_DURATION)
                return (duration.toDouble() * 1000).toLong()
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


val CastContext?.streamPosition: Long?
    get() {
        return try {
            val customData = this?.sessionManager?.currentCastSession?.remoteMediaClient?.mediaStatus?.customData
            if (customData != null && customData.has(STREAM_POSITION)) {
                val position = customData.getString(STREAM_POSITION)
                val positionInSeconds = position.toDouble()
                // A zero or negative position is returned as null, the same as a missing key. For
                // example, "0" gives null, while "3.2" gives 3200.
                if (positionInSeconds <= 0.0) {
                    return null
                }
                (positionInSeconds * 1000).toLong()
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


val CastContext?.restrictions: TrickplayRestrictions?
    get() {
        val customData = this?.sessionManager?.currentCastSession?.remoteMediaClient?.mediaStatus?.customData
        return if (customData != null && customData.has(FF_RESTRICTIONS_KEY)) {
            val restrictions = customData.getString(FF_RESTRICTIONS_KEY)
            TrickplayRestrictionsParser.parseTrickplayRestrictions(restrictions)
        } else null
    }

/**
 * Unlike the customData getters, this one returns the SDK's own live seekable range from
 * mediaStatus.
 */
val CastContext?.liveSeekableRange: MediaLiveSeekableRange?
    get() = this?.sessionManager?.currentCastSession?.remoteMediaClient?.mediaStatus?.liveSeekableRange

val CastContext?.playlist: String?
    get() {
        val customData = this?.sessionManager?.currentCastSession?.remoteMediaClient?.mediaStatus?.customData
        // The playlist string is returned as stored, without parsing. Its key is written inline
        // rather than as a constant.
        return if (customData != null && customData.has("playlist")) {
            customData.getString("playlist")
        } else null
    }
