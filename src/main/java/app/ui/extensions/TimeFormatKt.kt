/*
 * Formats millisecond values as elapsed durations or as 24-hour clock times.
 */
package app.ui.extensions

import android.text.format.DateUtils
import dates.toCalendar
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Milliseconds are truncated to whole seconds; 65500 becomes 65, formatted "01:05".
 */
fun Long.formatDuration(): String = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(this))

/**
 * Hours are not padded but minutes are, so 9 and 5 give "9:05".
 */
fun Long.formatClockTime(): String {
    val calendar = toCalendar(this)
    val hours = calendar.get(Calendar.HOUR_OF_DAY)
    val minutes = calendar.get(Calendar.MINUTE)
    val builder = StringBuilder()

    builder.append(hours).append(":")
    if (minutes < 10) {
        builder.append("0")
    }
    builder.append(minutes)

    return builder.toString()
}
