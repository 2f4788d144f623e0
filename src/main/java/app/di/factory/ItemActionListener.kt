/*
 * Callbacks that a list sends to its host for refresh, asset taps and height changes.
 */
package app.di.factory

import app.norvator.tv.norvator.model.tvapi.ShortAsset

interface ItemActionListener {
    fun onRefresh()

    fun onAssetSelected(asset: ShortAsset)
    fun onAssetLongPressed(asset: ShortAsset)

    fun onHeightChanged(height: Int)

}
