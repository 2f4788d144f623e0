package app.norvator.tv.norvator.model.tvapi

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Current time in millis. */
val now: Long
    @JvmName("nowMillis") get() = System.currentTimeMillis()

/** Current time in millis, as the TV API schedules are compared with. */
val nowInTvApi: Long
    get() = currentTvApiTimeMillis()

fun getNow(): Long = now

internal fun currentTvApiTimeMillis(): Long = System.currentTimeMillis()

private const val TV_API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
private val TV_API_PARSE_FORMATS = listOf(
    "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
    "yyyy-MM-dd'T'HH:mm:ssXXX",
    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
    "yyyy-MM-dd'T'HH:mm:ss'Z'",
)

private fun utcFormat(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

/**
 * Millis of a TV API date ("2024-01-31T20:15:00Z", with or without millis or an offset). Throws
 * JsonParsingException for anything else.
 */
fun String.timeInMillis(): Long {
    for (pattern in TV_API_PARSE_FORMATS) {
        try {
            return utcFormat(pattern).parse(this)!!.time
        } catch (e: ParseException) {
            // next pattern
        }
    }
    throw JsonParsingException(ParseException("Not a TV API date: $this", 0))
}

@JvmName("timeInMillisOf")
fun timeInMillis(date: String): Long = date.timeInMillis()

/** Now, written the way the TV API writes dates. */
fun getNowInTvApiDateFormat(): String = utcFormat(TV_API_DATE_FORMAT).format(Date(now))

/** Today from midnight: the day the guide shows when no day is chosen. */
fun getWholeDay(): Calendar = Calendar.getInstance().apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/** A time window for the guide, in millis. */
data class TimeRange(val from: Long, val to: Long)

/** True for a programme on air now; a channel is always live. */
fun ShortAsset.isLiveStream(): Boolean = when (this) {
    is ShortChannel -> true
    is ShortEpg -> nowInTvApi in startTime until endTime
    else -> false
}

val ShortAsset.isLiveStream: Boolean
    @JvmName("isLiveStreamNow") get() = isLiveStream()

@JvmName("isLiveStreamOf")
fun isLiveStream(asset: ShortAsset): Boolean = asset.isLiveStream()

val PastAsset.isPast: Boolean
    get() = endTime < nowInTvApi

val PastAsset.isFuture: Boolean
    @JvmName("isFutureNow") get() = startTime > nowInTvApi

fun isFuture(asset: PastAsset): Boolean = asset.isFuture

/** True when every known airing of the series has ended; a series with no airings is not past. */
val ShortSeriesEpg.isPast: Boolean
    @JvmName("isSeriesPast") get() = !episodeTimes.isNullOrEmpty() &&
        episodeTimes.all { times -> times.end?.let { runCatching { it.timeInMillis() }.getOrNull() }?.let { it < nowInTvApi } == true }
