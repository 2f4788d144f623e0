package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/** When one episode of an EPG series airs, in the TV API date format. */
data class EpisodeTimes(
    @SerializedName("start") val start: String?,
    @SerializedName("end") val end: String?,
) : java.io.Serializable
