package detailsmodel

/** The season chips of a series page: the season labels and the index of the selected one. */
data class SeasonSelectorModel(
    val seasons: List<String>,
    val selectedSeason: Int,
)
