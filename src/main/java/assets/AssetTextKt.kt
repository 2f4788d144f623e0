package assets

import app.norvator.tv.norvator.ds.description
import app.norvator.tv.norvator.ds.startTimeForProgram
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** The asset's summary line (genres, season and episode …), empty when it has none. */
val ShortAsset.descriptionText: String get() = description().orEmpty()

/** The start time of a programme as the guide shows it. */
val PastAsset.startTimeText: String get() = startTimeForProgram()
