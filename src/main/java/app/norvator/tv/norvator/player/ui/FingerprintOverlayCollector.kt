/*
 * Shows each emitted fingerprint overlay model through the activity's overlay helper, once per
 * emission and in emission order.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.fingerprint.FingerprintOverlayModel
import kotlinx.coroutines.flow.FlowCollector

class FingerprintOverlayCollector(
    private val activity: PlayerActivity
) : FlowCollector<FingerprintOverlayModel> {
    override suspend fun emit(model: FingerprintOverlayModel) {
        activity.fingerprintOverlayViewHelper.show(model)
    }
}
