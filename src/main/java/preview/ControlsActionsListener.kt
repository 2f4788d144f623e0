package preview

/** What the player controls' seek bar and play/pause button ask of the player screen. */
interface ControlsActionsListener {
    fun setProgressUpdatesEnabled(enabled: Boolean)
    fun seekTo(newProgress: Int)
    fun togglePlayPause()
}
