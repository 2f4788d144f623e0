package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.ShortRecording
import com.google.gson.annotations.SerializedName

/** The user's network recordings and the series scheduled to be recorded. */
data class NpvrRecordings(
    @SerializedName("recordings") val recordings: List<ShortRecording>? = null,
    @SerializedName("scheduledSeries") val scheduledSeries: List<SeriesInfo>? = null,
    /** Recording storage used and allowed, in seconds. */
    @SerializedName("usedDuration") val usedDuration: Long = 0,
    @SerializedName("maxDuration") val maxDuration: Long = 0,
)

/** A series, by its title and id. */
data class SeriesInfo(
    @SerializedName("seriesTitle") val seriesTitle: String,
    @SerializedName("seriesId") val seriesId: String,
) : java.io.Serializable
