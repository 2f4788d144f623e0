package app.norvator.tv.norvator.model.player

import app.norvator.tv.norvator.model.player.requests.MediaParametersRequest
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.response.CuePoint
import com.google.gson.annotations.SerializedName

/**
 * A media URL with what the player needs to start it: the asset, whether it restarts a live
 * programme, where to start ([initialPosition], millis, null: from the marker), whether it starts
 * paused, when the URL was asked for ([mediaUrlRequestTime], millis it took) and what started
 * playback.
 */
data class AssetMediaUrl(
    val mediaUrl: MediaUrl,
    val asset: ShortAsset,
    private val restart: Boolean,
    val initialPosition: Long?,
    private val paused: Boolean,
    val mediaUrlRequestTime: Long,
    val startedFrom: PlayerStartingPoint?,
    val startTime: Long,
) {
    fun isRestart(): Boolean = restart

    fun isPaused(): Boolean = paused
}

/** True for a restart that starts paused. */
fun AssetMediaUrl.isRestartFromPause(): Boolean = isRestart() && isPaused()

/** What started playback; [type] is the name analytics gets. */
enum class PlayerStartingPoint(val type: String) {
    AUTOSTART("autostart"),
    MANUAL("manual"),
    TRAILER("trailer"),
}

/** The player states a heartbeat reports; [state] is the name sent. */
enum class PlayerStates(val state: String) {
    START("start"),
    PLAYING("playing"),
    PAUSE("pause"),
    END("end"),
}

/** Builds the media parameters of a media URL request. */
interface MediaParametersFactory {
    fun getMediaParametersRequest(continueFrom: String? = null): MediaParametersRequest
}

/** The player: its library and what it can play. */
data class PlayerInfo(
    @SerializedName("name") val name: String,
    @SerializedName("version") val version: String,
    @SerializedName("capabilities") val capabilities: PlayerCapabilities,
)

data class PlayerCapabilities(
    @SerializedName("streamingFormats") val streamingFormats: List<String>,
    @SerializedName("drmSchemes") val drmSchemes: List<String>,
    @SerializedName("adSchemes") val adSchemes: Boolean,
    @SerializedName("dynamicMpds") val dynamicMpds: Boolean,
    @SerializedName("secureCapabilities") val secureCapabilities: List<MediaDRMSystemWithInfo>,
    @SerializedName("requestedSecurityLevel") val requestedSecurityLevel: String?,
    @SerializedName("requestedResolution") val requestedResolution: String?,
)

/** A DRM system of the device and its security level. */
data class MediaDRMSystemWithInfo(
    @SerializedName("drmScheme") val drmScheme: String,
    @SerializedName("securityLevel") val securityLevel: String?,
    @SerializedName("systemId") val systemId: String?,
)

/** The licence of a stream; [refreshAfter] seconds until the URL must be asked for again. */
data class MediaDRMInfo(
    @SerializedName("licenseUrl") val licenseUrl: String? = null,
    @SerializedName("refreshAfter") val refreshAfter: Int? = null,
)

/** A subtitle track served beside the stream. */
data class TvApiSubtitles(
    @SerializedName("url") val url: String,
    @SerializedName("language") val language: String?,
    @SerializedName("type") val type: SubtitleType? = SubtitleType.WebVTT,
)

enum class SubtitleType {
    @SerializedName("srt") SRT,
    @SerializedName("webvtt") WebVTT,
}

/**
 * What the player controls show: the asset and the programme or episode playing, its times
 * (millis), where the user stopped, its duration, the user's marks and the playback mode.
 */
data class PlayerDataModel(
    val asset: ShortAsset,
    val episode: ShortAsset?,
    val startTime: Long,
    val endTime: Long,
    val stopMarkerPosition: Long,
    val duration: () -> Long,
    val hasBookmark: Boolean,
    val isFav: Boolean,
    val isRestart: Boolean,
    val isLive: Boolean,
    val isPlaying: Boolean,
    val ffIntervals: List<StreamInterval>?,
    val restartBufferInMillis: Long?,
    val timelineCues: List<EventTimelineCue>?,
)

/** A stretch of a stream between two cue points; [isInBlacklist] marks an ad that can't be skipped over. */
data class StreamInterval(
    val start: CuePoint,
    val end: CuePoint,
    val isInBlacklist: Boolean = false,
) {
    /** True when the stretch is an ad inserted by the ad library. */
    val isSmartlibAd: Boolean
        get() = isInBlacklist
}

val StreamInterval.relativeStart: Long
    get() = start.getOverlap()

val StreamInterval.relativeEnd: Long
    get() = end.getOverlap()

/**
 * What a stream allows: live playback, the [blacklist] of stretches that can't be played, fast
 * forward, the stretches where fast forward is disallowed, and pausing.
 */
data class PlaybackRestrictions(
    val allowLive: Boolean,
    val blacklist: List<StreamInterval>,
    val disallowFastForward: Boolean?,
    val disallowFastForwardIntervals: List<StreamInterval>?,
    val disallowPause: Boolean?,
)

/** One ad (millis); [skipPosition] is where it may be skipped, null when it can't. */
data class Break(
    val start: Long,
    val end: Long,
    val duration: Long,
    val index: Int,
    val skipPosition: Long?,
    val clickURL: String?,
    val adId: String?,
) {
    val id: String?
        get() = adId
}

/** A block of ads played one after another. */
data class AdBlock(
    val start: Long,
    val end: Long,
    val duration: Long,
    val list: List<Break>,
    val adCount: Int,
    val id: String?,
) {
    val ads: List<Break>
        get() = list
}

/** The ads of a stream: what they restrict, the ad breaks on the timeline and the ad blocks. */
data class NorvatorAdData(
    val playbackRestrictions: PlaybackRestrictions,
    val breaks: List<Break>,
    val adBlocks: List<AdBlock>,
) {
    val adsTimestampList: List<Break>
        get() = breaks

    val adsDataList: List<AdBlock>
        get() = adBlocks
}

/** An ad playing: the stream position, its block and the ad itself. */
data class NorvatorAdBreakData(
    val streamProgress: Long,
    val adBreakData: AdBlock,
    val currentAd: Break,
)

/** The parts of a programme the server marks (intro, recap, credits), in seconds from its start. */
data class EventTimeline(
    @SerializedName("cues") val cues: List<EventTimelineCueResponse> = emptyList(),
)

data class EventTimelineCueResponse(
    @SerializedName("type") val type: TimelineCueType?,
    @SerializedName("label") val label: String? = null,
    @SerializedName("start") val start: Long,
    @SerializedName("end") val end: Long,
)

/** The kinds of marked part; [onScreen] ones get a button to skip them. */
enum class TimelineCueType(val onScreen: Boolean) {
    @SerializedName("intro") INTRO(true),
    @SerializedName("recap") RECAP(true),
    @SerializedName("credits") CREDITS(true),
    @SerializedName("other") OTHER(false),
}

/** A marked part on the player's timeline (millis, ads included); [label] names its button. */
data class EventTimelineCue(
    val type: TimelineCueType,
    val label: String?,
    val position: Long,
    val endPosition: Long,
)

fun EventTimelineCue.isOnScreenType(): Boolean = type.onScreen

/** The cue [position] (millis) lies in, if any. */
fun getCurrentCue(cues: List<EventTimelineCue>, position: Long): EventTimelineCue? =
    cues.firstOrNull { position >= it.position && position < it.endPosition }
