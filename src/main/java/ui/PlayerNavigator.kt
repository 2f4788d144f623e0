package ui

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import util.PlaybackLauncher
import util.playAsset

/** Opens the player from code that holds no activity, such as a view model. */
object PlayerNavigator {

    /**
     * While a cast device is connected, [asset] plays there, live when [isLive]. Otherwise the
     * player screen opens over the activity in front; with none in front nothing opens.
     */
    fun openPlayer(asset: ShortAsset, isLive: Boolean, startingPoint: PlayerStartingPoint, playlist: String?) {
        if (ExApplication.appComponent().castViewRepository.castState.value?.isConnected() == true) {
            PlaybackLauncher.play(asset, isLiveStream = isLive, startingPoint = startingPoint, playlistParam = playlist)
            return
        }
        ExApplication.instance.currentActivity()?.playAsset(asset, playlist, startingPoint)
    }
}
