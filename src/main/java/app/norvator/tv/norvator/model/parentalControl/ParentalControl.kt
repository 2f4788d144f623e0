package app.norvator.tv.norvator.model.parentalControl

/** The age rating systems whose icons the app can show. */
enum class PGIconType {
    Nicam,
    FSK,
    CNC,
    Vietnam;

    companion object {
        /** Unknown names give Nicam. */
        fun parse(value: String?): PGIconType = values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: Nicam

        /** The ratings of [type] by minimum age, youngest first. */
        fun mapPgGuidanceRating(type: PGIconType): Map<Int, String> = when (type) {
            Nicam -> linkedMapOf(0 to "AL", 6 to "6", 9 to "9", 12 to "12", 14 to "14", 16 to "16", 18 to "18")
            FSK -> linkedMapOf(0 to "FSK 0", 6 to "FSK 6", 12 to "FSK 12", 16 to "FSK 16", 18 to "FSK 18")
            CNC -> linkedMapOf(0 to "AG", 12 to "AP-12", 15 to "N-15", 18 to "IM-18")
            Vietnam -> linkedMapOf(0 to "P", 13 to "T13", 16 to "T16", 18 to "T18")
        }
    }
}

/** A content warning: its translation key and, for some, an icon-font glyph code. */
data class RatingCategoryItem(val label: String, val icon: String? = null)
