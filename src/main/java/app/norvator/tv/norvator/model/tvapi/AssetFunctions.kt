package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy

/** True for a series (of programmes, on-demand assets or recordings) rather than a single asset. */
fun ShortAsset.isSeriesAsset(): Boolean =
    type == AssetType.EPG_SERIES || type == AssetType.VOD_SERIES || type == AssetType.PVR_SERIES

/** Gives an episode the title of its series when it has none; other assets stay as they are. */
fun ShortAsset.appendSeriesTitle(seriesTitle: String?): ShortAsset {
    if (seriesTitle.isNullOrBlank()) return this
    when (this) {
        is ShortVod -> if (this.seriesTitle.isNullOrBlank()) this.seriesTitle = seriesTitle
        is ShortEpg -> if (this.seriesTitle.isNullOrBlank()) this.seriesTitle = seriesTitle
        is ShortPvr -> if (this.seriesTitle.isNullOrBlank()) this.seriesTitle = seriesTitle
        is ShortCatchup -> if (this.seriesTitle.isNullOrBlank()) this.seriesTitle = seriesTitle
    }
    return this
}

/** The label of the error the server answered with; null for a success or a failed call. */
fun Result<*>.getNotificationLabel(): String? = (this as? NorvatorErrorResult)?.error?.label

/** The SSO token the server handed back with an error, to log in with next. */
fun getSsoTokenStrategy(error: NorvatorError): SSOTokenStrategy? =
    error.ssoToken?.takeIf { it.isNotBlank() }?.let { SSOTokenStrategy.SSOToken(it) }
