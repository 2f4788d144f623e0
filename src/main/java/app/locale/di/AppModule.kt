package app.locale.di

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewIds
import app.di3.Translator
import app.locale.di.ChannelFilter.TimeFilter
import app.norvator.tv.norvator.R
import tv.norvator.norvator_components.FontImageView

/**
 * The rows of [FilterBottomSheet] (which knows this adapter by this name): the channel filters,
 * each checked while selected, then one row that shows the chosen day and opens the list of days.
 * In day mode the rows are the days. A tap reports the filter to [listener]; the selection itself
 * is the sheet's.
 */
class AppModule(
    private val listener: AdapterListener,
    private val translator: Translator,
) : RecyclerView.Adapter<AppModule.FilterViewHolder>() {

    interface AdapterListener {
        fun getSelectedFilters(): ArrayList<ChannelFilter>

        fun onFilterToggled(newSelectedChannelFilter: ChannelFilter, shouldNotify: Boolean)

        /** The day row was tapped: the sheet shows the days. */
        fun onClearRequested()
    }

    private var filters: List<ChannelFilter> = emptyList()
    private var dayFilters: List<TimeFilter> = emptyList()
    private var isDayList = false

    private val hasDayRow: Boolean
        get() = !isDayList && dayFilters.isNotEmpty()

    @SuppressLint("NotifyDataSetChanged")
    fun setFilters(preferences: List<ChannelFilter>, dayFilters: List<TimeFilter>, isUpdateAllDay: Boolean) {
        filters = preferences
        this.dayFilters = dayFilters
        isDayList = isUpdateAllDay
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = if (isDayList) dayFilters.size else filters.size + if (hasDayRow) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder =
        FilterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.filter_list_item, parent, false))

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val selected = listener.getSelectedFilters()
        val filter: ChannelFilter? = if (isDayList) dayFilters[position] else filters.getOrNull(position)
        if (filter != null) {
            holder.bind(filter.label, null, filter in selected) { listener.onFilterToggled(filter, true) }
        } else {
            val day = selected.firstOrNull { it is TimeFilter } ?: dayFilters.firstOrNull { it.isSelected }
            holder.bind(translator.translate("sg.ui.epg.day"), day?.label, false) { listener.onClearRequested() }
        }
    }

    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(ViewIds.title)
        private val value: TextView = itemView.findViewById(ViewIds.subtitle)
        private val checkIcon: FontImageView = itemView.findViewById(ViewIds.checkIcon)

        fun bind(label: String, chosen: String?, isChecked: Boolean, onClick: () -> Unit) {
            title.text = label
            value.text = chosen
            value.visibility = if (chosen == null) View.GONE else View.VISIBLE
            checkIcon.visibility = if (isChecked) View.VISIBLE else View.INVISIBLE
            if (isChecked) checkIcon.setFontIcon(CHECK_ICON)
            itemView.setOnClickListener { onClick() }
        }
    }

    private companion object {
        /** The check mark of the icon font, as the other lists show it. */
        const val CHECK_ICON = "e91d"
    }
}
