/*
 * Declares one hook through which the running player activity is handed over.
 */
package app.player.di

import androidx.media3.common.util.UnstableApi
import app.norvator.tv.norvator.player.ui.PlayerActivity

/**
 * Binds the running [PlayerActivity].
 */
@UnstableApi
interface PlayerActivityBinder {

    fun attach(playerActivity: PlayerActivity)
}
