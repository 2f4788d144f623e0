package app.norvator.tv.norvator.model.tvapi

import androidx.lifecycle.MutableLiveData

/**
 * Outcome of a TV API call: the parsed data, a thrown exception, or the error body the server sent.
 */
sealed class Result<out T>

data class SuccessResult<out T>(val data: T) : Result<T>()

data class ErrorResult<out T>(val throwable: Throwable) : Result<T>()

data class NorvatorErrorResult<out T>(val error: NorvatorError) : Result<T>()

/** The data of a success, null for both kinds of error. */
val <T> Result<T>.data: T?
    @JvmName("dataOf") get() = (this as? SuccessResult<T>)?.data

fun <T> Result<T>.getData(): T? = data

@JvmName("getDataOf")
fun <T> getData(result: Result<T>): T? = result.data

/**
 * Returns the data of a success. An error is posted to [liveData] as ThrowableError or
 * NorvatorError, and null comes back.
 */
@JvmName("handleViewStateOf")
fun <T, R> handleViewState(result: Result<T>, liveData: MutableLiveData<ViewState<R>>): T? =
    result.handleViewState(liveData)

fun <T, R> Result<T>.handleViewState(errorViewState: MutableLiveData<ViewState<R>>?): T? = when (this) {
    is SuccessResult -> data
    is ErrorResult -> {
        errorViewState?.postValue(ViewState.ThrowableError(throwable))
        null
    }
    is NorvatorErrorResult -> {
        errorViewState?.postValue(ViewState.NorvatorError(error))
        null
    }
}
