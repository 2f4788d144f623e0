package app.di.core

/**
 * The download qualities offered before the server sends its own list.
 */
object BitrateDefaults {

    /** Bits per second, lowest first. */
    fun defaultBitrates(): List<Int> = listOf(1000000, 2500000, 5000000)
}
