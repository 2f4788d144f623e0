package app.norvator.tv.norvator.player.ui

import app.di.core.DialogUtils
import kotlinx.coroutines.flow.FlowCollector

class ControlsUpdateCollector(
    private val activity: PlayerActivity
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // play2 runs before the blocked-user dialog, so the dialog appears over the player.
        activity.playerController.play2()
        DialogUtils.showBlockedUserDialog(
            activity,
            StopPlaybackRunnable(activity)
        )
    }
}
