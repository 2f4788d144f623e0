/*
 * Actions the player UI forwards to its host: back, pause, next episode, seek, cast, favourite,
 * replay, fullscreen, rewind, mute, tap, break end, asset change and selection, live, track
 * selection, asset info and restart.
 */
package app.player.controls

import app.norvator.tv.norvator.model.tvapi.ShortAsset

interface PlayerCallbacks {

    fun onBack()

    fun onPauseChanged(isFromPause: Boolean)

    fun onNextEpisode()

    fun onSeekTo(position: Int)

    fun onCastClick()

    fun onFavouriteClick()

    fun onReplay()

    fun onFullscreenToggle()

    fun onRewind()

    fun onMute()

    fun onPlayerTap()

    fun onBreakEnded(positionAfterBreak: Long?, id: String?)

    fun onAssetChanged(asset: ShortAsset?)

    fun onAssetClicked(asset: ShortAsset?)

    fun goToLive()

    fun openTrackSelection()

    fun playAsset(asset: ShortAsset)

    fun showAssetInfo(asset: ShortAsset)

    fun restartFromBeginning()

    /** [fromPlayPause]: asked by the play/pause button of a live stream that can restart. */
    fun startRestart(fromPlayPause: Boolean)
}
