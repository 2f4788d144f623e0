/*
 * Pairs an ExoPlayer instance with an integer id so a player can be tracked.
 */
package shorts.player

import androidx.media3.exoplayer.ExoPlayer

data class PlayerItem(val id: Int, val player: ExoPlayer)
