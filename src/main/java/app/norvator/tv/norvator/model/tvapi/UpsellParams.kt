package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The offer shown when the user may not watch an asset yet. */
data class UpsellParams(
    @SerializedName("title") val title: String? = null,
    @SerializedName("images") val images: List<AssetImage>? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("isButtonRequired") val isButtonRequired: Boolean? = null,
) : Serializable {

    /** How the app may offer products; read from the session's environment. */
    enum class UpsellOption(val value: String) {
        NONE("none"),
        UNSUPPORTED("unsupported"),
        IN_APP("inapp"),
        WEB("web");

        companion object {
            fun parse(value: String?): UpsellOption =
                values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: UNSUPPORTED
        }
    }
}
