/*
 * Single callback that receives a nullable EPG asset and a restart flag, which defaults to false.
 */
package app.player.controls

import app.norvator.tv.norvator.model.tvapi.ShortAsset

interface EpgListener {
    fun onEpgChanged(epg: ShortAsset?, isRestart: Boolean = false)
}
