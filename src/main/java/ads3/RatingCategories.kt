/*
 * Holds a fixed table from advisory category names to RatingCategoryItem entries and looks them up
 * by name.
 */
package ads3

import app.norvator.tv.norvator.model.parentalControl.RatingCategoryItem

/**
 * There is a single shared instance, and the map is built once when the object is first used.
 */
object RatingCategories {
    /**
     * Keys match exactly and case-sensitively. Each item takes a key under sg.ui.pg.advisory; some
     * also take a second string and others leave it out.
     */
    private val ratingCategoryItemMap = mapOf(
        Pair("Violence",
            RatingCategoryItem(
                "sg.ui.pg.advisory.Violence", "e95e")),
        Pair("Nudity",
            RatingCategoryItem(
                "sg.ui.pg.advisory.Nudity")),
        Pair("Drugs",
            RatingCategoryItem(
                "sg.ui.pg.advisory.Drugs", "e95b")),
        Pair("Horror",
            RatingCategoryItem(
                "sg.ui.pg.advisory.Horror")),
        Pair("Vulgar",
            RatingCategoryItem(
                "sg.ui.pg.advisory.Vulgar")),
        Pair("Dangerous",
            RatingCategoryItem(
                "sg.ui.pg.advisory.Dangerous")),
        Pair("Stimulants",
            RatingCategoryItem(
                "sg.ui.pg.advisory.Stimulants")),
        Pair("Addictive",
            RatingCategoryItem(
                "sg.ui.pg.advisory.Addictive")),
        Pair("Sex",
            RatingCategoryItem(
                "sg.ui.pg.advisory.Sex", "e960")),
        Pair("Theme",
            RatingCategoryItem(
                "sg.ui.pg.advisory.Theme")),
        Pair("Fear",
            RatingCategoryItem(
                "sg.ui.pg.advisory.Fear", "e95d")),
        Pair("Discrimination",
            RatingCategoryItem(
                "sg.ui.pg.advisory.Discrimination", "e95c")),
        Pair("CoarseLanguage",
            RatingCategoryItem(
                "sg.ui.pg.advisory.CoarseLanguage", "e95f")),
        Pair("DangerousChallengesOrStunts",
            RatingCategoryItem(
                "sg.ui.pg.advisory.DangerousChallengesOrStunts", "e9e3"))
    )

    /**
     * Returns null for any name not in the table, including a different casing such as violence,
     * so callers must handle unknown categories.
     */
    fun findRatingCategory(value: String): RatingCategoryItem? {
        return ratingCategoryItemMap[value]
    }
}
