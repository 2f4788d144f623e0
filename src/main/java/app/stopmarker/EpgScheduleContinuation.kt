/*
 * Fetches the EPG schedule for one asset through the TV API held by MarkersController. It picks
 * the ranged call when a TimeRange was supplied at construction.
 */
package app.stopmarker

import app.core.MarkersController
import app.norvator.tv.norvator.model.tvapi.TimeRange
import app.norvator.tv.norvator.model.tvapi.response.EpgScheduleResponse

class EpgScheduleContinuation(
    private val timeRange: TimeRange?,
    private val markers: MarkersController,
    private val assetId: String
) {
    // Without a time range the schedule is requested unbounded
    suspend operator fun invoke(): EpgScheduleResponse {
        return markers.tvApi.epgApi().run {
            // Branching on the private constructor val lets the else branch read from and to
            // without null checks, since smart casts hold for such a property.
            when (timeRange) {
                null -> epgSchedule(assetId)
                else -> epgScheduleInRange(
                    assetId,
                    timeRange.from,
                    timeRange.to
                )
            }
        }
    }
}
