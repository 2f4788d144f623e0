package app.helpers

import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.ViewState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Returns T if this value is of [SuccessResult], otherwise returns null and changes the assigned [flow] to viewState
 * [ViewState.ThrowableError] or [ViewState.NorvatorError] depending on the error type.
 */
inline fun <T : Any, R> Result<T>.unwrapResult(flow: MutableStateFlow<ViewState<R>>): T? {
    // Only error results touch the flow. Success leaves it unchanged, and any other Result subtype
    // returns null without setting a state.
    return when (this) {
        is SuccessResult -> data
        is ErrorResult -> {
            flow.value = ViewState.ThrowableError(throwable)
            null
        }
        is NorvatorErrorResult -> {
            flow.value = ViewState.NorvatorError(error)
            null
        }
        else -> null
    }
}

/**
 * Updates a [MutableStateFlow] value specified in [valueBlock] and assigns the result to [MutableStateFlow.value].
 */
inline fun <T> MutableStateFlow<T>.updateValue(valueBlock: (T) -> T) {
    // The value is read, transformed and written back as separate steps, not as one atomic update.
    this.value = valueBlock(this.value)
}
