package app.norvator.tv.norvator.model.recording

import com.google.gson.annotations.SerializedName

/** Recordings to plan and to remove, of single programmes and of whole series. */
data class RecordingUpdateRequest(
    @SerializedName("insert") val insert: List<String>? = null,
    @SerializedName("delete") val delete: List<String>? = null,
    @SerializedName("insertSeries") val insertSeries: List<String>? = null,
    @SerializedName("deleteSeries") val deleteSeries: List<String>? = null,
)
