/*
 * Declares a season label provider and whether series are grouped.
 */
package listitems

import app.seasonlabel.SeasonLabelProvider

interface Tracked {
    val seriesVodSubtitleProvider: SeasonLabelProvider
    val isSeriesGrouped: Boolean
}
