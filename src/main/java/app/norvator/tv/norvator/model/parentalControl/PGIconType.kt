package app.norvator.tv.norvator.model.parentalControl

/**
 * The age rating system whose icons the app shows; chosen from the account's country at sign-in.
 */
enum class PGIconType {
    Nicam, FSK, CNC, Vietnam;

    companion object {
        /** The stored name; anything else (or nothing stored) is [Nicam]. */
        fun parse(name: String?): PGIconType = values().firstOrNull { it.name == name } ?: Nicam

        /** The guidance levels of [type] (minimum age → its label), lowest first. */
        fun mapPgGuidanceRating(type: PGIconType?): Map<Int, String> {
            val ages = when (type) {
                FSK -> listOf(6, 12, 16, 18)
                CNC -> listOf(12, 15, 18)
                Vietnam -> listOf(13, 16, 18)
                else -> listOf(6, 9, 12, 14, 16, 18)
            }
            return ages.associateWith { "$it+" }
        }
    }
}
