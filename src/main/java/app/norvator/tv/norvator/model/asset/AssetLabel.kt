package app.norvator.tv.norvator.model.asset

import androidx.annotation.ColorInt
import java.io.Serializable

/** A label shown on an asset's tile: its text, its background colour and the rule it came from. */
data class AssetLabel(
    val text: String,
    @ColorInt val backgroundColor: Int,
    val id: String? = null,
) : Serializable

/** The airing time shown on a programme's tile ("20:15", "Tomorrow 20:15"). */
data class TimeLabel(val text: String) : Serializable
