package seasons

/**
 * What the season selector shows: the season labels in order and the index of the selected one
 * (an index into [seasons], not a season number).
 */
data class SeasonSelectorState(
    val seasons: List<String>,
    val selectedSeason: Int
)
