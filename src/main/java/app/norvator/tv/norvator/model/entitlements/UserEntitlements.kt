package app.norvator.tv.norvator.model.entitlements

import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.nowInTvApi
import com.google.gson.annotations.SerializedName

/** A product the user holds. */
data class ProductEntitlement(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String? = null,
)

/** An asset the user rented, and until when (TV API date). */
data class AssetEntitlement(
    @SerializedName("assetId") val assetId: String,
    @SerializedName("validUntil") val validUntil: String? = null,
    @SerializedName("offerId") val offerId: String? = null,
)

/**
 * What the user may watch: the kind of account ([type]: demo, paying, voucher, trial,
 * freevision), the products and offers held and the assets rented.
 */
data class UserEntitlements(
    @SerializedName("type") val type: String? = null,
    @SerializedName("products") val products: List<ProductEntitlement>? = null,
    @SerializedName("offers") val offers: List<OfferEntitlement>? = null,
    @SerializedName("rentals") val rentals: List<AssetEntitlement>? = null,
) {
    val isDemo: Boolean get() = type.equals("demo", ignoreCase = true)
    val isPaying: Boolean get() = type.equals("paying", ignoreCase = true)
    val isVoucher: Boolean get() = type.equals("voucher", ignoreCase = true)
    val isTrial: Boolean get() = type.equals("trial", ignoreCase = true)
    val isFreeVision: Boolean get() = type.equals("freevision", ignoreCase = true)

    /** The rental of [assetId], if the user rented it. */
    fun getAssetAvailability(assetId: String): AssetEntitlement? = rentals?.firstOrNull { it.assetId == assetId }

    /**
     * True when the user rented [asset], or holds the offer of one of its deals while that deal is
     * valid (a deal without dates is always valid).
     */
    fun isEntitledToPlay(asset: ShortAsset): Boolean =
        getAssetAvailability(asset.id) != null ||
            asset.deals.orEmpty().any { deal ->
                deal.isInUserOffer(offers) && (deal.startTime == null || deal.endTime == null || deal.isDealNotNullAndValid())
            }
}

/** True when one of the deals can be rented: it has a price and a rental period. */
fun List<AssetDeal>?.isRentable(): Boolean =
    orEmpty().any { (it.price ?: 0) > 0 && (it.rentalPeriod ?: 0) > 0 }

/** The offers the deals belong to. */
fun List<AssetDeal>?.getOfferIds(): List<String> = orEmpty().mapNotNull { it.offerId }.distinct()

/** The deal that is valid now or starts soonest; deals that have ended don't count. */
fun List<AssetDeal>.getClosestValidDeal(): AssetDeal? =
    filter { (it.endTime ?: Long.MAX_VALUE) > nowInTvApi }.minByOrNull { it.startTime ?: Long.MIN_VALUE }

/** True when the asset can't be watched yet: its closest deal starts later. */
fun ShortVod.isValidInTheFuture(): Boolean =
    deals?.getClosestValidDeal()?.startTime?.let { it > nowInTvApi } ?: false
