/*
 * Models one EPG broadcast from the TV API, with Gson mapping JSON keys onto its constructor
 * properties. It hands the shared asset fields to PastAsset tagged as AssetType.EPG. It adds its
 * own flags for restart, replay and NPVR, plus an on-demand id and a country list. Its timing
 * helpers compare startTime and endTime against nowInTvApi to decide whether the broadcast is on
 * air.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.asset.TimeLabel
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * Most constructor properties override interface members and are also forwarded to PastAsset, so
 * both views read the same values. channelId, channelTitle, isHighlighted, isLive and the three
 * label fields stay only on this class.
 */
data class ShortEpg(
    override val id: String,
    override val title: String,
    override val label: String?,
    override val description: String?,
    override val images: ArrayList<AssetImage>,
    override val overlays: List<AssetOverlay>,
    override val deals: List<AssetDeal>?,
    override val seriesSeason: String?,
    override val seriesEpisode: Int?,
    override val startTime: Long,
    override val endTime: Long,
    override val genres: List<AssetInfo>?,
    override val formats: List<AssetInfo>?,
    override val ratingCategories: List<String>?,
    override val credits: List<AssetCredit>?,
    override val qualities: List<String>?,
    override val channelId: String?,
    override val age: Int,
    override val downloadAvailable: Boolean,
    override val statsAssetTitle: String?,
    override val isFullAsset: Boolean,
    override val progressViewType: ProgressViewType?,
    override val showNextBroadcast: Boolean?,

    @SerializedName("isRestartAvailable")
    val isRestartAvailable: Boolean,
    @SerializedName("isReplayAvailable")
    val isReplayAvailable: Boolean,
    @SerializedName("isNpvrAvailable")
    val isNpvrAvailable: Boolean,
    override val seriesId: String?,
    override var seriesTitle: String? = null,
    override val isHighlighted: Boolean,
    override val isLive: Boolean,
    override val assetLabel: AssetLabel? = null,
    override val timeLabel: TimeLabel? = null,
    override val tvGuideAssetLabel: AssetLabel? = null,
    override val channelTitle: String? = null,

    @SerializedName("onDemandId")
    val onDemandId: String? = null,
    @SerializedName("countries")
    val countries: List<Locale>? = null,
) : PastAsset(
    id = id,
    title = title,
    label = label,
    description = description,
    images = images,
    overlays = overlays,
    deals = deals,
    ratingCategories = ratingCategories,
    credits = credits,
    qualities = qualities,
    downloadAvailable = downloadAvailable,
    statsAssetTitle = statsAssetTitle,
    isFullAsset = isFullAsset,
    progressViewType = progressViewType,
    showNextBroadcast = showNextBroadcast,
    age = age,
    startTime = startTime,
    endTime = endTime,
    genres = genres,
    formats = formats,
    seriesId = seriesId,
    seriesTitle = seriesTitle,
    seriesSeason = seriesSeason,
    seriesEpisode = seriesEpisode,
    type = AssetType.EPG
), ShortAssetWithChannel, StaticLabelAsset, LabeledAsset {
    // A new range is built on each read, and it includes both ends, so a moment equal to endTime
    // still counts as playing. For example, with start 100, end 200 and nowInTvApi 250,
    // isCurrentlyPlaying(60) checks 190 and returns true, while isCurrentlyPlaying() checks 250
    // and returns false.
    val playingRange: LongRange
        get() = startTime..endTime

    // True when the TV API's current time, shifted back by offset, falls within the broadcast
    fun isCurrentlyPlaying(offset: Long = 0) = (nowInTvApi - offset) in playingRange
}
