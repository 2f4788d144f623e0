/*
 * Pairs a deal with whether its row shows as selected.
 */
package app.deals

import app.norvator.tv.norvator.model.tvapi.AssetDeal

data class DealModel(
    val deal: AssetDeal,
    val isChecked: Boolean
)
