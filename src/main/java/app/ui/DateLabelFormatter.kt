/*
 * Turns a LocalDate into a display label: a translated yesterday, today or tomorrow text when the
 * date is within one day of today, otherwise the date formatted with the app locale. The locale
 * and translator are looked up from the application singleton on each access, so a language change
 * applies to the next call. It also reports whether the device uses tablet resources.
 */
package app.ui

import android.content.Context
import app.di.locale.LocaleUtils
import app.norvator.tv.norvator.ExApplication
import dateformat.DateFormatUtils
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.Days
import org.joda.time.LocalDate
import res.BoolRes

object DateLabelFormatter
{

    private val locale: Locale
        get()
        {
            // A blank or missing language code is treated as unset, so the device locale is used
            // instead.
            val languageCode = ExApplication.instance.preferences.languageCode?.takeIf(String::isNotBlank)
            val appLocale = languageCode?.let(LocaleUtils::asLocale)
            return appLocale ?: LocaleUtils.getDeviceLocale()
        }

    private val translator: app.di3.Translator
        get()
        {
            return ExApplication.instance.translator
        }

    val instance: DateLabelFormatter get() = this

    fun formatRelativeDay(date: LocalDate, format: SimpleDateFormat?): String
    {
        return formatRelativeDayWithDot(date, format, false)
    }

    fun formatRelativeDayWithDot(date: LocalDate, format: SimpleDateFormat?, withDot:Boolean): String
    {
        // Counts from today to the date: a date two days ahead gives 2 and one three days back
        // gives -3, and both fall through to the formatted branch.
        val rDays = Days.daysBetween(LocalDate.now(), date).days
        var newDateFormatText = when (rDays)
        {
            -1 -> translator.translate("sg.ui.yesterday")
            0  -> translator.translate("sg.ui.today")
            1 ->  translator.translate("sg.ui.tomorrow")
            else -> {
                val parsedDate = date.toDate()
                var dateStr =  DateFormatUtils.formatDate(parsedDate, locale, format)
                 if(withDot)
                 {
                     dateStr += "."
                 }
                // With withDot, a formatted "12.03." becomes "12.03.." and is collapsed back to
                // "12.03.", so a format already ending in a dot does not get a second one.
                dateStr.replace("..", ".")
            }

        }
        return newDateFormatText
    }

    fun isTablet(context: Context): Boolean = context.resources.getBoolean(BoolRes.tablet)
}
