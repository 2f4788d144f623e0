package app.cast.ui

import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import xe.x_2

/**
 * Every member of x_2 is forwarded to flow, with nothing added.
 */
internal class StopMarkerFlowDelegate(
    flow: x_2<Pair<String, ShortStopMarker?>>
) : x_2<Pair<String, ShortStopMarker?>> by flow
