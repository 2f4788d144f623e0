package ui

import app.di.injector.TvBaseActivity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import util.PlaybackLauncher
import util.playAsset

/** Opens the player from code that holds no activity, such as a view model. */
object PlayerNavigator {

    /**
     * While a cast device is connected, [asset] plays there, live when [isLive]. Otherwise the
     * player screen opens over the activity in front (a locked asset there opens the sign-in prompt
     * instead); with none in front nothing opens.
     */
    fun openPlayer(asset: ShortAsset, isLive: Boolean, startingPoint: PlayerStartingPoint, playlist: String?) {
        if (ExApplication.appComponent().castViewRepository.castState.value?.isConnected() == true) {
            PlaybackLauncher.play(asset, isLiveStream = isLive, startingPoint = startingPoint, playlistParam = playlist)
            return
        }
        // A TvBaseActivity opens it through its own playAsset, which first checks whether the asset is locked
        val activity = ExApplication.instance.currentActivity()
        (activity as? TvBaseActivity)?.playAsset(asset, playlist, startingPoint, false, false) ?: activity?.playAsset(asset, playlist, startingPoint)
    }
}
