/*
 * Holds a guide scroll position as a millisecond timestamp. Its three variants add button
 * visibility, a scrolling channel index, or nothing more. All of them turn that timestamp into an
 * hour label.
 */
package app.tv.di

import org.joda.time.LocalDateTime

sealed class ScrollTimestamp(open var timestamp: Long) {

    /**
     * A zero or negative timestamp gives the fixed default text. Any other value is read as local
     * date-time millis and formatted as hours and minutes.
     */
    val hourLabel: String
        get() = if (timestamp <= 0) DEFAULT_HOUR_TEXT else LocalDateTime(timestamp).toString(HOUR_WITH_MINUTES_PATTERN)

    data class ScrollActionState(override var timestamp: Long = 0, val isTopButtonVisible: Boolean = false, val isBottomButtonVisible: Boolean = false) : ScrollTimestamp(timestamp)

    data class ChannelTimestamp(override var timestamp: Long = 0, val scrollingChannel: Int = -1) : ScrollTimestamp(timestamp)

    data class NowTimestamp(override var timestamp: Long = 0) : ScrollTimestamp(timestamp)

    companion object {
        private const val HOUR_WITH_MINUTES_PATTERN = "HH:mm"
        private const val DEFAULT_HOUR_TEXT = "15:00"
    }

}
