package app.norvator.tv.norvator.model.channel

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.response.ShortAssetResponse
import com.google.gson.annotations.SerializedName

/**
 * A channel of the user's bouquet: the channel, whether the user can watch it, and the
 * programme on air.
 */
data class BouquetChannelModel(
    val channelAsset: ShortChannel,
    val isAvailable: Boolean,
    val currentlyPlayingProgram: ShortAsset? = null,
)

/** A bouquet channel as the TV API sends it. */
data class BouquetChannelResponse(
    @SerializedName("channel") val channel: ShortAssetResponse,
    @SerializedName("available") val available: Boolean = true,
    @SerializedName("now") val now: ShortAssetResponse? = null,
) {
    /** Null when [channel] is not a channel. */
    fun toModel(): BouquetChannelModel? =
        (AssetsMapper.mapShortAsset(channel) as? ShortChannel)?.let { channel ->
            BouquetChannelModel(channel, available, now?.let { AssetsMapper.mapShortAsset(it) } ?: channel.now)
        }
}
