package app.norvator.tv.norvator.player.ui

import app.di.core.DialogUtils
import kotlinx.coroutines.flow.FlowCollector

class ControlsUpdateCollector(
    private val activity: PlayerActivity
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // releasePlayback runs before the blocked-user dialog, so the dialog appears over the player.
        activity.playerController.releasePlayback()
        DialogUtils.showBlockedUserDialog(
            activity,
            StopPlaybackRunnable(activity)
        )
    }
}
