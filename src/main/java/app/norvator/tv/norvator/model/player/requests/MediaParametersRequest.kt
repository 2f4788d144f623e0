package app.norvator.tv.norvator.model.player.requests

import app.norvator.tv.norvator.model.player.PlayerInfo
import com.google.gson.annotations.SerializedName

/** What the player can play and on which network, sent when asking for a media URL. */
data class MediaParametersRequest(
    @SerializedName("player") val player: PlayerInfo,
    @SerializedName("networkType") val networkType: String? = null,
    @SerializedName("continuePlayingFrom") val continuePlayingFrom: String? = null,
)
