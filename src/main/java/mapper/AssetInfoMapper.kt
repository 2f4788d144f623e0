package mapper

import app.norvator.tv.norvator.model.tvapi.AssetInfo

/** Names stored with a download (DRM schemes, media types) as the asset infos the player shows; null stays null. */
fun List<String>?.toAssetInfoList(): List<AssetInfo>? = this?.map { AssetInfo(title = it, label = null) }
