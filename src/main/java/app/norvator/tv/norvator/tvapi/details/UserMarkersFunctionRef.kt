/*
 * Wraps one view model's stop-marker lookup as a suspending, argument-free function value.
 */
package app.norvator.tv.norvator.tvapi.details

import app.norvator.tv.norvator.model.tvapi.response.UserStopMarkers

/**
 * Function reference to [TvApiDetailsViewModel.getStopMarkers] bound to [receiver].
 */
internal class UserMarkersFunctionRef(
    private val receiver: TvApiDetailsViewModel,
) : suspend () -> UserStopMarkers? {
    /**
     * Returns getStopMarkers' result unchanged, including null.
     */
    override suspend fun invoke(): UserStopMarkers? = receiver.getStopMarkers()
}
