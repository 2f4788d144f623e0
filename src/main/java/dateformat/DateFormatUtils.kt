package dateformat

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Date and time formats in the user's locale, plus the few small helpers that live with them.
 */
object DateFormatUtils {

    @JvmStatic
    val instance: DateFormatUtils get() = this

    private val isoDateRegex = Regex("\\b(\\d{4})-(\\d{2})-(\\d{2})\\b")

    /** The locale's short date pattern, e.g. "dd/MM/y" or "M/d/yy". */
    @JvmStatic
    fun datePattern(locale: Locale): String = dateFormat(locale).toPattern()

    @JvmStatic
    fun getPattern(locale: Locale): String = datePattern(locale)

    @JvmStatic
    fun dateFormat(locale: Locale): SimpleDateFormat =
        (DateFormat.getDateInstance(DateFormat.SHORT, locale) as? SimpleDateFormat)
            ?: SimpleDateFormat("dd/MM/yyyy", locale)

    /** Week day and day of month, e.g. "Mon 5 Mar". */
    @JvmStatic
    fun dayFormat(locale: Locale): SimpleDateFormat = SimpleDateFormat("EEE d MMM", locale)

    /** Day and month with dots, e.g. "05.03.". */
    @JvmStatic
    fun dottedDateFormat(locale: Locale): SimpleDateFormat = SimpleDateFormat("dd.MM.", locale)

    /** The locale's short time, e.g. "14:30" or "2:30 PM". */
    @JvmStatic
    fun timeFormat(locale: Locale): SimpleDateFormat =
        (DateFormat.getTimeInstance(DateFormat.SHORT, locale) as? SimpleDateFormat)
            ?: SimpleDateFormat("HH:mm", locale)

    /** A null format falls back to the locale's short date. */
    @JvmStatic
    fun formatDate(date: Date, locale: Locale, format: SimpleDateFormat?): String =
        (format ?: dateFormat(locale)).format(date)

    @JvmStatic
    fun formatDate(millis: Long, pattern: String, locale: Locale): String =
        SimpleDateFormat(pattern, locale).format(Date(millis))

    @JvmStatic
    fun format(date: Date, locale: Locale, pattern: String): String =
        SimpleDateFormat(pattern, locale).format(date)

    /** ISO dates (yyyy-MM-dd) inside a text are rewritten in the default locale's short date. */
    @JvmStatic
    fun formatText(text: String): String = isoDateRegex.replace(text) { match ->
        val (year, month, day) = match.destructured
        val calendar = Calendar.getInstance().apply {
            clear()
            set(year.toInt(), month.toInt() - 1, day.toInt())
        }
        dateFormat(Locale.getDefault()).format(calendar.time)
    }

    @JvmStatic
    fun now(): Calendar = Calendar.getInstance()

    @JvmStatic
    fun currentTime(): Long = System.currentTimeMillis()

    /** Midnight at the start of today, in the device's time zone. */
    @JvmStatic
    fun todayCalendar(): Calendar = startOfDay(System.currentTimeMillis())

    /**
     * Where a guide day opens: on today, [minutesBefore] minutes before now; on any other day, at
     * its start.
     */
    @JvmStatic
    fun getDefaultTimestamp(selectedDate: Long, minutesBefore: Int): Long {
        val day = startOfDay(selectedDate).timeInMillis
        val today = todayCalendar().timeInMillis
        return if (day == today) {
            (currentTime() - TimeUnit.MINUTES.toMillis(minutesBefore.toLong())).coerceAtLeast(day)
        } else {
            day
        }
    }

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = TextUtils.isEmpty(text)

    @JvmStatic
    fun showKeyboard(view: View) {
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(view, 0)
    }

    private fun startOfDay(millis: Long): Calendar = Calendar.getInstance().apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
