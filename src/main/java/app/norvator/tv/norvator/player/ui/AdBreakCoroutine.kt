/*
 * Holds one ad break's data and, when executed, hands it to the activity to display.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.player.NorvatorAdBreakData

class AdBreakCoroutine(
    private val activity: PlayerActivity,
    private val adBreakData: NorvatorAdBreakData
) {
    suspend fun execute() {
        activity.showAdBreak(adBreakData)
    }
}
