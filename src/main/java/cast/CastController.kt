/*
 * Defines how playback switches between the local player and a cast device: callers connect or
 * disconnect, and listeners are told which player type is now active.
 */
package cast

import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.tvapi.StreamType

interface CastController {
    /**
     * We have to check if Chromecast availability in fun disconnect()
     */
    fun disconnect()
    fun currentPlayerType(): PlayerTypes
    fun onCastDisconnected()
    fun removePlayerChangeListener(listener: (PlayerTypes) -> Unit)
    fun release()
    fun setStreamTypeProvider(provider: () -> StreamType?)
    fun resetStreamType()
    fun setCastErrorCallback(value: Runnable?)
    fun connect()
    fun addPlayerChangeListener(listener: (PlayerTypes) -> Unit)
    fun onCastConnected()
}
