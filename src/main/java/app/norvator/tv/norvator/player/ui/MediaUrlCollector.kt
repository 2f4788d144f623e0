/*
 * Reacts to each resolved media URL for the player and ignores null emissions. For a non-null URL,
 * it navigates back to the player, broadcasts a request to close picture-in-picture, and sets the
 * controller's end time from the current asset. Media of an unknown type is opened by an external
 * owner, and playback then finishes. Any other type goes to the activity's normal media handling.
 */
package app.norvator.tv.norvator.player.ui

import android.content.Intent
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.ds.ownerOrChannelTitle
import kotlinx.coroutines.flow.FlowCollector
import app.helpers.isUnknownMediaType
import app.helpers.openExternalOwner

class MediaUrlCollector(
    private val activity: PlayerActivity
) : FlowCollector<AssetMediaUrl?> {
    override suspend fun emit(assetMediaUrl: AssetMediaUrl?) {
        if (assetMediaUrl != null) {
            activity.navigateBackToPlayer(PlayerActivity::class.java)
            activity.sendBroadcast(Intent("pip_close"))
            val c = activity.playerController
            val currAsset = activity.currentShortAsset
            // -1 when the current asset is not an EPG item
            val endTime = if (currAsset is ShortEpg) currAsset.endTime else -1L
            c.setEndTime(endTime)
            if (assetMediaUrl.mediaUrl.isUnknownMediaType()) {
                activity.isHandledByExternalOwner = true
                assetMediaUrl.mediaUrl.openExternalOwner(activity, assetMediaUrl.asset.ownerOrChannelTitle())
                activity.finishPlayback()
            } else {
                activity.handleMediaUrl(assetMediaUrl)
            }
        }
    }
}
