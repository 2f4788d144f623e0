package app.norvator.tv.norvator.ds.models.owner

import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.pickImageUrl

/** The URL of the owner's logo. */
fun AssetOwner.getIcon(): String? = pickImageUrl()?.url
