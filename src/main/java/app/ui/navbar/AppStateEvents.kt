package app.ui.navbar

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * App-wide state changes as booleans (true asks listeners to restart, e.g. the player after the
 * app came back). The module builds it over a replaying shared flow, so a late collector gets the
 * last value.
 */
class AppStateEvents(flow: MutableSharedFlow<Boolean>) : MutableSharedFlow<Boolean> by flow
