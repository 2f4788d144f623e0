package app.norvator.tv.norvator.model

import app.norvator.tv.norvator.model.entitlements.OfferEntitlement
import app.norvator.tv.norvator.model.entitlements.ProductEntitlement

/** What analytics records about the user: products and offers held, and the community. */
data class UserInfoModel(
    val products: List<ProductEntitlement>?,
    val offers: List<OfferEntitlement>?,
    val communityName: String?,
)
