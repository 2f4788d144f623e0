/*
 * Collects the fingerprint overlay flow into a FingerprintOverlayCollector. Execute suspends until
 * the flow ends or is cancelled.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.fingerprint.FingerprintOverlayModel
import kotlinx.coroutines.flow.Flow

class FingerprintOverlayLauncher(
    private val flow: Flow<FingerprintOverlayModel>,
    private val activity: PlayerActivity
) {
    suspend fun execute() {
        flow.collect(FingerprintOverlayCollector(activity))
    }
}
