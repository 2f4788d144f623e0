package app.norvator.tv.norvator.player.ui

class StopPlaybackRunnable(
    private val activity: PlayerActivity
) : Runnable {
    /**
     * Closes the player without entering picture-in-picture.
     */
    override fun run() {
        activity.closeWithoutPip()
    }
}
