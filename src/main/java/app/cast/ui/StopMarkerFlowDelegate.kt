package app.cast.ui

import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Every member of MutableSharedFlow is forwarded to flow, with nothing added.
 */
class StopMarkerFlowDelegate(
    flow: MutableSharedFlow<Pair<String, ShortStopMarker?>?>
) : MutableSharedFlow<Pair<String, ShortStopMarker?>?> by flow
