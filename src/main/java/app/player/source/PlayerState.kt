package app.player.source

/** Where the player is: nothing loaded, loading or buffering, playing, or at the end of the stream. */
enum class PlayerState {
    IDLE,
    LOADING,
    STARTED,
    ENDED,
}
