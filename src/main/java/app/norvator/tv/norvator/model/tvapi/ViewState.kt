/*
 * Screen states for data of type T: loading, nothing, no match, data, or a failure as a throwable
 * or an API error.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.NorvatorError as ApiError

/**
 * What a screen shows for data of type T.
 */
sealed class ViewState<out T> {
    /**
     * These three have no data and no equals, so two instances never compare equal.
     */
    class Loading<out T> : ViewState<T>()
    class Empty<out T> : ViewState<T>()
    class NoResults<out T> : ViewState<T>()
    data class Populated<out T>(val data: T) : ViewState<T>()
    data class ThrowableError<out T>(val throwable: Throwable) : ViewState<T>()
    data class NorvatorError<out T>(val norvatorError: ApiError) : ViewState<T>()
}
