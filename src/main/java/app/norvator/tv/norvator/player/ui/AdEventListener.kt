/*
 * Receives ad manager callbacks and forwards them to the player activity. Ad data updates the
 * fast-forward restrictions on both the player controller and the control view, and redraws the
 * timeline markers, unless the activity is ignoring ad events. Break and end callbacks run as
 * coroutines on the main dispatcher in the activity's lifecycle scope, so they are cancelled along
 * with that scope.
 */
package app.norvator.tv.norvator.player.ui

import ads.NorvatorAdManager
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.model.player.NorvatorAdBreakData
import app.norvator.tv.norvator.model.player.NorvatorAdData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdEventListener(private val activity: PlayerActivity) : NorvatorAdManager.AdCallback {
    override fun onAdData(newAdData: NorvatorAdData) {
        val restrictions = newAdData.playbackRestrictions
        if (activity.shouldIgnoreAdEvents) return
        // A null flag leaves the fast-forward restriction as it was.
        restrictions.disallowFastForward?.let { activity.playerController.setDisallowFastForward(it) }
        activity.playerController.setFfIntervals(restrictions.disallowFastForwardIntervals)
        activity.playerControlView.setFastForwardIntervals(restrictions.disallowFastForwardIntervals)
        // Timeline breaks combine the ad timestamps with the current media's event timeline, which
        // is null when no asset media URL is set.
        activity.playerControlView.setTimelineBreaks(newAdData.adsTimestampList, activity.currentAssetMediaUrl?.mediaUrl?.eventTimeline)
    }

    override fun onAdBreak(adBreakData: NorvatorAdBreakData) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            AdBreakCoroutine(activity, adBreakData).execute()
        }
    }

    override fun onAdEnd() {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            AdEndCoroutine(activity).execute()
        }
    }
}
