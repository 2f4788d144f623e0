package app.norvator.tv.norvator.model.vod

import app.norvator.tv.norvator.model.entitlements.AssetEntitlement
import app.norvator.tv.norvator.model.entitlements.OfferEntitlement
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import java.io.Serializable

/**
 * The main button of a details screen: whether there is one, its text, subtitle, whether it
 * stands out, whether progress shows under it, its icon, whether the episode (not the series) is
 * described, the icon over the poster and whether it plays the asset.
 */
data class ButtonModel(
    val isVisible: Boolean,
    val label: String?,
    val subtitle: String?,
    val isHighlighted: Boolean,
    val showProgress: Boolean,
    val icon: String?,
    val shouldShowEpisodeInfo: Boolean,
    val posterIcon: String?,
    val isWatch: Boolean,
)

/** Renting one asset, or a whole series. */
enum class RentType {
    SINGLE,
    SERIES,
}

/**
 * What the rent dialog needs: the asset, its owner, the user's rental of it and offers, the deals
 * it can be rented with, and how long a rental can wait to start (days) and lasts (hours).
 */
class RentModel(
    val assetId: String,
    val assetTitle: String,
    val assetOwner: AssetOwner?,
    val isEpisode: Boolean,
    val rentType: RentType,
    val isEntitled: Boolean,
    val entitlement: AssetEntitlement?,
    val offers: List<OfferEntitlement>?,
    rentDeals: List<AssetDeal>?,
    val isRentable: Boolean,
    activationPeriod: Long,
    rentalPeriod: Long,
) {
    val deals: List<AssetDeal>? = rentDeals
    val activationPeriodInDays: Long = activationPeriod
    val rentalPeriodInHours: Long = rentalPeriod

    val offerIds: List<OfferEntitlement>?
        get() = offers

    /** The same model with the user's current rental and offers. */
    fun updateEntitlement(entitlement: AssetEntitlement?, offers: List<OfferEntitlement>?): RentModel = RentModel(
        assetId, assetTitle, assetOwner, isEpisode, rentType, entitlement != null, entitlement, offers,
        deals, isRentable && entitlement == null, activationPeriodInDays, rentalPeriodInHours,
    )
}

/** A search by one field of an asset (a person, a genre): the query, its label and the asset it came from. */
data class VodQuery(val query: String, val label: String?, val assetId: String?) : Serializable
