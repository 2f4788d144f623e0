/*
 * Models a recorded programme as a Kotlin data class whose constructor forwards nearly every
 * property to the PastAsset base, adding its own recordedId and exposing channel data through
 * ShortAssetWithChannel. Gson can fill the properties from JSON, with channelId and recordedId
 * bound to explicit SerializedName keys. toShortRecording then reduces the object to a recording
 * identifier, a channel and a time window.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * Recorded asset. It always passes AssetType.PVR to PastAsset. channelTitle is null when the
 * constructor call leaves it out.
 */
data class ShortPvr(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val startTime: Long,
    override val endTime: Long,
    override val genres: List<AssetInfo>?,
    override val formats: List<AssetInfo>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val deals: List<AssetDeal>?,
    override val qualities: List<String>?,
    override val downloadAvailable: Boolean,
    override val statsAssetTitle: String?,
    override val isFullAsset: Boolean,
    override val progressViewType: ProgressViewType?,
    override val showNextBroadcast: Boolean?,

    @SerializedName("channelId") override val channelId: String?,
    @SerializedName("recordedId") val recordedId: String,
    override val age: Int,
    override val seriesId: String?,
    override var seriesTitle: String? = null,
    override val seriesSeason: String?,
    override val seriesEpisode: Int?,
    override val channelTitle: String? = null

) : PastAsset(
    id,
    AssetType.PVR,
    title,
    label,
    description,
    images,
    overlays,
    deals,
    ratingCategories,
    credits,
    qualities,
    downloadAvailable,
    statsAssetTitle,
    isFullAsset,
    progressViewType,
    showNextBroadcast,
    age,
    startTime,
    endTime,
    genres,
    formats,
    seriesId,
    seriesTitle,
    seriesSeason,
    seriesEpisode
), ShortAssetWithChannel {
    // Builds the lighter ShortRecording from recordedId rather than id, and keeps startTime and
    // endTime unchanged.
    fun toShortRecording(): ShortRecording {
        // A null channelId becomes an empty string, so an asset with recordedId r1 and no channel
        // yields ShortRecording(r1, empty, startTime, endTime).
        return ShortRecording(recordedId, channelId ?: "", startTime, endTime)
    }
}
