package player

/** What every player (the device's or a cast receiver) answers: position, duration, state and seeking. Millis. */
interface PlayerBase {
    fun getProgress(): Long
    fun getDuration(): Long
    fun isPlaying(): Boolean
    fun isCasting(): Boolean
    fun seekToPosition(position: Long)
    fun seekBy(delta: Long)
    fun release()
}
