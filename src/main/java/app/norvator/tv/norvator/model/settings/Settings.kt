package app.norvator.tv.norvator.model.settings

/** The mobile data levels a user can choose, from the lowest bitrate to no limit. */
enum class RestrictionType { LOW, AVERAGE, BETTER, BEST }

/** One mobile data level and the bitrate it allows ([value], bits per second; 0 for no limit). */
data class MobileDataUsageTypes(val type: RestrictionType, val value: Int)

/** When the player shows the age rating over the picture: at the start only, or all the time. */
enum class PGRRatingOverlayType { STARTUP, ALWAYS }
