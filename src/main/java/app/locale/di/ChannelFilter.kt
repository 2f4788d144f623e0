package app.locale.di

import java.io.Serializable

/**
 * One choice of the guide's filter sheet. Filters with the same [groupKey] exclude each other;
 * [isSelected] is not part of equality.
 */
sealed class ChannelFilter : Serializable {
    abstract val label: String
    abstract val groupKey: String
    var isSelected: Boolean = false

    /** Every channel of the bouquet. */
    data class AllChannelsFilter(override val label: String) : ChannelFilter() {
        override val groupKey get() = CHANNELS_GROUP
    }

    /** Only the channels the user can watch. */
    data class AvailableOnlyFilter(override val label: String) : ChannelFilter() {
        override val groupKey get() = CHANNELS_GROUP
    }

    /** Only the user's favourite channels. */
    data class FavouritesFilter(override val label: String) : ChannelFilter() {
        override val groupKey get() = CHANNELS_GROUP
    }

    /** One day of the guide, from its first millisecond [dateMillis]. */
    data class TimeFilter(override val label: String, val dateMillis: Long) : ChannelFilter() {
        override val groupKey get() = DAY_GROUP

        fun getTimestamp(): Long = dateMillis
    }

    companion object {
        private const val CHANNELS_GROUP = "channels"
        private const val DAY_GROUP = "day"
    }
}
