/*
 * Lists the events a cast player reports to its UI. These cover connection changes, asset loads,
 * changes and errors, and control visibility. They also cover track and play-state changes,
 * pauses, end of playback, the starting point and complex asset lists.
 */
package playback

import app.norvator.tv.norvator.ds.models.listeners.RequestActions
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse

interface CastPlayerCallbacks {
    fun onCastConnected()

    fun onCastDisconnected()

    fun onAssetLoaded(asset: CastAsset)

    fun onAssetChanged(asset: CastAsset)

    /**
     * Both the asset and the error may be null.
     */
    fun onAssetError(assetShort: ShortAsset?, err: GenericErrorResponse?)

    fun setControlsVisible(shouldShow: Boolean)

    /**
     * needUpdateAsset defaults to true.
     */
    fun updateUIWithoutViewPager(currentAsset: CastAsset, needUpdateAsset: Boolean = true)

    /**
     * Receives the IDs of the tracks that are now active.
     */
    fun onActiveTracksChanged(selectedTrackIds: LongArray)

    fun onRequestAction(requestAction: RequestActions)

    fun onPlayStateChanged(playing: Boolean)

    fun onCastPaused()

    fun onPlaybackFinished()

    fun setStartingPoint(startingPoint: PlayerStartingPoint)

    /**
     * The list may be null.
     */
    fun onComplexAssetListChanged(asset: CastAsset, currentComplexAssetList: java.util.ArrayList<CastAsset>?)

    /**
     * The list may be null.
     */
    fun onComplexAssetsLoaded(asset: CastAsset, currentComplexAssetList: java.util.ArrayList<CastAsset>?)
}
