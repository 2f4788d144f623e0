/*
 * Collects the Unit flow, so that each emission releases playback and shows the blocked-user
 * dialog.
 */
package app.norvator.tv.norvator.player.ui

import kotlinx.coroutines.flow.Flow

class ControlsUpdateLauncher(
    private val flow: Flow<Unit>,
    private val activity: PlayerActivity
) {
    suspend fun execute() {
        flow.collect(ControlsUpdateCollector(activity))
    }
}
