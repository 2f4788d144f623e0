package app.norvator.tv.norvator.model.settings

/** The streaming qualities the user can allow on mobile data. */
enum class RestrictionType {
    LOW,
    AVERAGE,
    BETTER,
    BEST,
}

/** A mobile data quality of this app and its bitrate limit (bits per second, 0 for none). */
data class MobileDataUsageTypes(val type: RestrictionType, val value: Int)

/** When the player shows the rating of what plays: always, or only when playback starts. */
enum class PGRRatingOverlayType {
    ALWAYS,
    STARTUP,
}
