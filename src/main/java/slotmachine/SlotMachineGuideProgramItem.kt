package slotmachine

import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg

/**
 * Guide item for a single program.
 *
 * Each one represents a row in RecyclerView.
 */
data class SlotMachineGuideProgramItem(
    val program: ShortEpg,
    val type: GuideItemType.ItemType,
    val channel: ShortChannel,

    var isSingleRecording: Boolean = false,
    var isSeriesRecording: Boolean = false,
    var hasReminders: Boolean = false,
    val canUserPlayIt: Boolean = false,
    val replayAvailable: Boolean = false,
    val startTime: Long = program.startTime,
    val endTime: Long = program.endTime
) {

    /**
     * Same unit as the program times, for example 4600 - 1000 = 3600. This is negative if endTime
     * is before startTime.
     */
    val duration = endTime - startTime

}
