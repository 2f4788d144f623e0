package app.norvator.tv.norvator.ds.models.program

import java.text.SimpleDateFormat
import java.util.Locale

object UProgram {
    /** How a programme's start is shown ("20:15"). */
    @JvmField
    val TIME_FORMAT = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * The start (millis) a location id carries: its last run of digits is the start in seconds
     * ("channel1_1706732100" → 1706732100000); 0 when it carries none.
     */
    @JvmStatic
    fun crackLocIdForStartTime(locId: String): Long =
        Regex("(\\d+)\\D*$").find(locId)?.groupValues?.get(1)?.toLongOrNull()?.let { it * 1000 } ?: 0L
}
