package app.norvator.tv.norvator.player.ui

class StopPlaybackRunnable(
    private val activity: PlayerActivity
) : Runnable {
    /**
     * Closes through the view model without entering picture-in-picture.
     */
    override fun run() {
        activity.playerViewModel.closeWithoutPip()
    }
}
