package app.norvator.tv.norvator.model.asset

import androidx.annotation.ColorInt
import app.norvator.tv.norvator.model.tvapi.AssetDeal
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.StaticLabelAsset
import app.norvator.tv.norvator.model.tvapi.VODLabelAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.isPast
import java.io.Serializable

/** A label the user can be given, with its background colour. */
data class UserLabel(val name: String, @ColorInt val backgroundColor: Int) : Serializable

/**
 * One labelling rule: assets matching [name] ("live", "highlight", "past", "free", "getnow",
 * "promo", "new", "newEpisodes", "lastChance", "availableSoon") of [assetTypes] (all when null)
 * get [label].
 */
data class AssetLabelRule(val name: String, val label: AssetLabel, val assetTypes: List<AssetType>? = null)

/** The labelling rules, in order: the first that matches an asset gives its label. */
data class AssetLabelsRules(val rules: List<AssetLabelRule> = emptyList()) {

    /** The label of [asset] by its flags and deals. */
    fun getMatchingLabel(asset: ShortAsset): AssetLabel? = firstMatch(asset.type, null) { name ->
        when (name) {
            "live" -> (asset as? StaticLabelAsset)?.isLive == true
            "highlight" -> (asset as? StaticLabelAsset)?.isHighlighted == true
            "past" -> (asset as? PastAsset)?.isPast == true
            "free" -> asset.deals.hasValidDeal { (it.price ?: 0) == 0 }
            "getnow" -> asset.deals.hasValidDeal { (it.price ?: 0) > 0 }
            "promo" -> (asset as? VODLabelAsset)?.isPromo == true
            "new" -> (asset as? VODLabelAsset)?.isNewlyAdded == true
            "newEpisodes" -> (asset as? VODLabelAsset)?.isNewEpisodes == true
            "lastChance" -> (asset as? VODLabelAsset)?.isLastChance == true
            "availableSoon" -> (asset as? VODLabelAsset)?.isAvailableSoon == true
            else -> false
        }
    }

    /** The label of a programme by the given flags and deals; [only] limits the rules to those names. */
    fun getMatchingLabel(
        id: String,
        type: AssetType,
        deals: List<AssetDeal>?,
        isLive: Boolean,
        isPast: Boolean,
        isHighlighted: Boolean,
        only: List<String>? = null,
    ): AssetLabel? = firstMatch(type, only) { name ->
        when (name) {
            "live" -> isLive
            "highlight" -> isHighlighted
            "past" -> isPast
            "free" -> deals.hasValidDeal { (it.price ?: 0) == 0 }
            "getnow" -> deals.hasValidDeal { (it.price ?: 0) > 0 }
            else -> false
        }
    }?.copy(id = id)

    private inline fun firstMatch(type: AssetType, only: List<String>?, matches: (String) -> Boolean): AssetLabel? =
        rules.firstOrNull { rule ->
            (only == null || rule.name in only) && (rule.assetTypes == null || type in rule.assetTypes) && matches(rule.name)
        }?.label

    private inline fun List<AssetDeal>?.hasValidDeal(predicate: (AssetDeal) -> Boolean): Boolean =
        orEmpty().any { predicate(it) && (it.startTime == null || it.endTime == null || it.isDealNotNullAndValid()) }
}
