package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.entitlements.OfferEntitlement
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A badge drawn over an asset's image, at the given position. */
data class AssetOverlay(
    @SerializedName("url") val url: String?,
    @SerializedName("horizontalPosition") val horizontalPosition: AssetOverlayHorizontalPosition = AssetOverlayHorizontalPosition.HIDDEN,
    @SerializedName("verticalPosition") val verticalPosition: AssetOverlayVerticalPosition = AssetOverlayVerticalPosition.HIDDEN,
) : Serializable

enum class AssetOverlayHorizontalPosition {
    @SerializedName("left") LEFT,
    @SerializedName("middle") MIDDLE,
    @SerializedName("right") RIGHT,
    @SerializedName("hidden") HIDDEN;

    companion object {
        fun parse(value: String?): AssetOverlayHorizontalPosition =
            values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: HIDDEN
    }
}

enum class AssetOverlayVerticalPosition {
    @SerializedName("top") TOP,
    @SerializedName("middle") MIDDLE,
    @SerializedName("bottom") BOTTOM,
    @SerializedName("hidden") HIDDEN;

    companion object {
        fun parse(value: String?): AssetOverlayVerticalPosition =
            values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: HIDDEN
    }
}

/**
 * A way to get an asset: the offer it belongs to, its price (in cents, null when free) and when it
 * is valid (millis, null when open).
 */
data class AssetDeal(
    @SerializedName("name") val name: String?,
    @SerializedName("offerId") val offerId: String?,
    @SerializedName("price") val price: Int?,
    @SerializedName("startTime") val startTime: Long?,
    @SerializedName("endTime") val endTime: Long?,
    @SerializedName("rentalPeriod") val rentalPeriod: Int? = null,
) : Serializable {

    /** True when the user holds the offer of this deal. No offers known means no deal applies. */
    fun isInUserOffer(offers: List<OfferEntitlement>?): Boolean =
        offers?.any { it.id == offerId } == true

    /** True when the deal has both ends and now lies between them. */
    fun isDealNotNullAndValid(): Boolean {
        val start = startTime ?: return false
        val end = endTime ?: return false
        return currentTvApiTimeMillis() in start until end
    }
}

/** A genre or a format: the server's title and its translation key. */
data class AssetInfo(
    @SerializedName("title") val title: String?,
    @SerializedName("label") val label: String?,
) : Serializable

/** A person credited on an asset, with their role and its translation key. */
data class AssetCredit(
    @SerializedName("name") val name: String,
    @SerializedName("role") val role: String,
    @SerializedName("roleLabel") val roleLabel: String? = null,
) : Serializable

/** A language an asset is available in, as audio or as subtitles. */
data class AssetLanguage(
    @SerializedName("code") val isoCode: String?,
    @SerializedName("type") val type: AssetLanguageType?,
    @SerializedName("dubbed") val isDubbed: Boolean?,
    @SerializedName("tracks") val tracks: List<AssetTrack> = emptyList(),
) : Serializable {

    enum class AssetLanguageType {
        AUDIO,
        SUBTITLE;
    }

    companion object {
        fun parse(varietyType: String?): AssetLanguageType? =
            AssetLanguageType.values().firstOrNull { it.name.equals(varietyType, ignoreCase = true) }
    }
}

/** One track of a language. */
data class AssetTrack(
    @SerializedName("audioQuality") val audioQuality: AssetTrackAudioQuality?,
    @SerializedName("audioDescription") val audioDescription: Boolean?,
    @SerializedName("subtitlePurpose") val subtitlePurpose: String?,
    @SerializedName("original") val original: Boolean?,
) : Serializable {

    enum class AssetTrackAudioQuality {
        DOLBY_ATMOS,
        DOLBY_DIGITAL,
        STEREO,
        MONO;

        companion object {
            fun parse(value: String?): AssetTrackAudioQuality? =
                values().firstOrNull { it.name.equals(value?.replace(' ', '_'), ignoreCase = true) }
        }
    }
}

/** A content provider that offers on-demand assets, with its logo. */
data class AssetOwner(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String?,
    @SerializedName("images") val images: List<AssetImage>?,
) : Serializable
