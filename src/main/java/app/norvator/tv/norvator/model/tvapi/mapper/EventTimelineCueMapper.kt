package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.player.Break
import app.norvator.tv.norvator.model.player.EventTimeline
import app.norvator.tv.norvator.model.player.EventTimelineCue
import java.util.concurrent.TimeUnit

object EventTimelineCueMapper {
    /**
     * The cues on the player's timeline: seconds become millis, and every ad break that starts
     * before a cue pushes it back by the break's duration. Cues without a type are dropped.
     */
    fun map(eventTimeline: EventTimeline, breaks: List<Break>?): List<EventTimelineCue> =
        eventTimeline.cues.mapNotNull { cue ->
            val type = cue.type ?: return@mapNotNull null
            val start = TimeUnit.SECONDS.toMillis(cue.start)
            val end = TimeUnit.SECONDS.toMillis(cue.end)
            EventTimelineCue(type, cue.label, start.shiftedBy(breaks), end.shiftedBy(breaks))
        }

    private fun Long.shiftedBy(breaks: List<Break>?): Long {
        var position = this
        breaks.orEmpty().sortedBy { it.start }.forEach { if (it.start <= position) position += it.duration }
        return position
    }
}
