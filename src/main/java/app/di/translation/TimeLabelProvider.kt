/*
 * Builds the short time text shown for upcoming EPG items, relative to the current local day and a
 * preferred locale held in a StateFlow. timeLabelFor sorts the start time into a day bucket. It
 * then gives a time alone for today, a translated "tomorrow" prefix for tomorrow, and a translated
 * weekday for later days, adding a dotted date beyond the week. Ended items, running items and
 * non-EPG assets get null. The companion formatters build a new SimpleDateFormat on each call, so
 * no formatter instance is shared.
 */
package app.di.translation

import app.norvator.tv.norvator.model.asset.TimeLabel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.getNow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow
import org.joda.time.Days
import org.joda.time.LocalDate
import app.di3.Translator
import dateformat.DateFormatUtils

class TimeLabelProvider(private val translator: Translator, private val preferredLocale: StateFlow<Locale>) {

    fun timeLabelFor(asset: ShortAsset): TimeLabel? {
        if (asset !is ShortEpg) return null

        val now = getNow()
        val dayType = asset.dayTypeOf()
        // The locale is read once per call, so a change in the flow shows up on the next label.
        val locale = preferredLocale.value
        return when {
            // An ended item gets no label. One that has started but not ended matches no branch
            // and also ends in null.
            asset.endTime < getNow() -> null
            asset.startTime > now && dayType == DayType.TODAY -> TimeLabel(asset.startTime.formatTime(locale))
            asset.startTime > now && dayType == DayType.TOMORROW -> TimeLabel("${translator.translate(dayType.label)} ${asset.startTime.formatTime(locale)}")
            // Example: a start three days ahead gives WEEK and a translated weekday plus HH:mm. A
            // start eight days ahead gives AFTER_THIS_WEEK, with the date placed between the
            // weekday and the time.
            asset.startTime > now && (dayType == DayType.AFTER_THIS_WEEK || dayType == DayType.WEEK) -> TimeLabel(
                asset.startTime.dayLabel(dayType)
            )
            else -> null
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : ShortAsset> setTimeLabel(asset: T): T = if (asset is ShortEpg) {
        asset.copy(timeLabel = timeLabelFor(asset)) as T
    } else {
        asset
    }

    private fun ShortEpg.dayTypeOf(): DayType {
        // Counts calendar days between today's and the start's local dates, not 24-hour spans. So
        // 23:50 tonight gives 0 and 00:10 after midnight gives 1.
        val days = Days.daysBetween(LocalDate.now(), LocalDate(startTime)).days
        return when {
            days == -1 -> DayType.YESTERDAY
            days == 0 -> DayType.TODAY
            days == 1 -> DayType.TOMORROW
            days in 2 until 7 -> DayType.WEEK
            else -> DayType.AFTER_THIS_WEEK
        }
    }

    private fun Long.dayLabel(dayType: DayType): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = this
        val dayLabelCode = when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> "sg.ui.day.sunday.short"
            Calendar.MONDAY -> "sg.ui.day.monday.short"
            Calendar.TUESDAY -> "sg.ui.day.tuesday.short"
            Calendar.WEDNESDAY -> "sg.ui.day.wednesday.short"
            Calendar.THURSDAY -> "sg.ui.day.thursday.short"
            Calendar.FRIDAY -> "sg.ui.day.friday.short"
            Calendar.SATURDAY -> "sg.ui.day.saturday.short"
            else -> ""
        }
        // Only AFTER_THIS_WEEK adds a date, followed by a space. It comes from DateFormatUtils,
        // not the companion's private dottedDateFormat.
        val dateLabel = if (dayType == DayType.AFTER_THIS_WEEK) "${DateFormatUtils.dottedDateFormat(preferredLocale.value).format(this)} " else ""
        return "${translator.translate(dayLabelCode)} $dateLabel${formatTime(preferredLocale.value)}"
    }

    /**
     * Only TOMORROW holds a translation key, and timeLabelFor translates the label only for that
     * bucket.
     */
    private enum class DayType(val label: String) {
        YESTERDAY(""),
        TODAY(""),
        TOMORROW("sg.ui.tomorrow"),
        WEEK(""),
        AFTER_THIS_WEEK("")
    }

    companion object {

        private fun Locale.isCzechOrSlovak(): Boolean = language == "cs" || language == "sk"
        private fun dateFormat(locale: Locale) = SimpleDateFormat("dd MMMM yyyy", locale)
        private fun dottedDateFormat(locale: Locale) = SimpleDateFormat("dd. MMMM yyyy", locale)
        private fun timeFormat(locale: Locale) = SimpleDateFormat("HH:mm", locale)

        /**
         * Czech and Slovak locales get the dotted pattern; all other locales get day, month name
         * and year separated by spaces.
         */
        fun Long.formatDate(locale: Locale): String = Date(this).run { if (locale.isCzechOrSlovak()) dottedDateFormat(locale).format(this) else dateFormat(locale).format(this) }

        fun Long.formatTime(locale: Locale): String = timeFormat(locale).format(Date(this))

        /** A time today is shown by its time of day alone. */
        fun todayLabel(millis: Long, locale: Locale): String = millis.formatTime(locale)
    }
}
