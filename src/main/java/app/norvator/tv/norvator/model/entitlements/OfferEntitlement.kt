package app.norvator.tv.norvator.model.entitlements

import com.google.gson.annotations.SerializedName

/** An offer the user holds. */
data class OfferEntitlement(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String? = null,
)
