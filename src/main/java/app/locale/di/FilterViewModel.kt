package app.locale.di

import androidx.lifecycle.ViewModel
import app.di.module.AppPreferences
import app.di3.Translator
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import org.joda.time.LocalDate

/**
 * The guide's filters: which channels to list and which day to show. The days run from
 * epgPastDays before today to epgFutureDays after it; today is chosen until another day is.
 */
class FilterViewModel(
    private val sharedPrefs: AppPreferences,
    private val translator: Translator,
    private val preferredLocale: StateFlow<Locale>
) : ViewModel() {

    val filters: ArrayList<ChannelFilter> = arrayListOf(
        ChannelFilter.AllChannelsFilter(translator.translate("sg.ui.channels.all")),
        ChannelFilter.AvailableOnlyFilter(translator.translate("sg.ui.channels.available")),
        ChannelFilter.FavouritesFilter(translator.translate("sg.ui.channels.favorite"))
    )

    val dayFilters: List<ChannelFilter.TimeFilter> = buildDayFilters()

    val filtersAndDays: Pair<List<ChannelFilter>, List<ChannelFilter.TimeFilter>>
        get() = filters to dayFilters

    private val updates = MutableSharedFlow<ChannelFilter?>(
        extraBufferCapacity = Channel.UNLIMITED,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private var observer: ((List<ChannelFilter>, List<ChannelFilter.TimeFilter>) -> Unit)? = null

    fun getChannelFilters(): List<ChannelFilter> = filters

    fun timeFilters(): List<ChannelFilter.TimeFilter> = dayFilters

    /**
     * Emits each filter the user newly chose, and null when a commit chose nothing.
     */
    fun filterUpdates(): Flow<ChannelFilter?> = updates

    /**
     * [onChange] gets the filters now and after every change of the chosen day.
     */
    fun observeFilters(onChange: (List<ChannelFilter>, List<ChannelFilter.TimeFilter>) -> Unit) {
        observer = onChange
        onChange(filters, dayFilters)
    }

    fun saveSelection(selectedFilters: List<ChannelFilter>) {
        (filters + dayFilters).forEach { it.isSelected = selectedFilters.contains(it) }
        if (selectedFilters.isEmpty()) updates.tryEmit(null)
        selectedFilters.forEach { updates.tryEmit(it) }
    }

    /**
     * Chooses the day that holds [millis]; a time outside the guide's days changes nothing.
     */
    fun selectDate(millis: Long) {
        val day = LocalDate(millis)
        val dayFilter = dayFilters.firstOrNull { LocalDate(it.dateMillis) == day } ?: return
        dayFilters.forEach { it.isSelected = it == dayFilter }
        updates.tryEmit(dayFilter)
        observer?.invoke(filters, dayFilters)
    }

    fun hasPreviousDay(day: LocalDate): Boolean = hasDay(day.minusDays(1))

    fun hasNextDay(day: LocalDate): Boolean = hasDay(day.plusDays(1))

    /** Today is one of the guide's days, so "now on TV" can be shown. */
    fun isNowAvailable(): Boolean = hasDay(LocalDate.now())

    private fun hasDay(day: LocalDate) = dayFilters.any { LocalDate(it.dateMillis) == day }

    private fun buildDayFilters(): List<ChannelFilter.TimeFilter> {
        val today = LocalDate.now()
        val dateFormat = SimpleDateFormat(DAY_PATTERN, preferredLocale.value)
        return (-sharedPrefs.epgPastDays..sharedPrefs.epgFutureDays).map { offset ->
            val day = today.plusDays(offset)
            val millis = day.toDateTimeAtStartOfDay().millis
            val label = when (offset) {
                -1 -> translator.translate("sg.ui.yesterday")
                0 -> translator.translate("sg.ui.today")
                1 -> translator.translate("sg.ui.tomorrow")
                else -> dateFormat.format(millis)
            }
            ChannelFilter.TimeFilter(label, millis).apply { isSelected = offset == 0 }
        }
    }

    companion object {
        private const val DAY_PATTERN = "EEEE d MMMM"
    }
}
