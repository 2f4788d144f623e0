package assets

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.isLiveStream

/** True for a live programme or channel that can be restarted from its beginning. */
fun isRestartLive(asset: ShortAsset): Boolean = asset.isLiveStream() && when (asset) {
    is ShortEpg -> asset.isRestartAvailable
    is ShortChannel -> asset.isRestartAvailable
    else -> false
}
