package result

/** The outcome of a plain HTTP call: its value, or what went wrong. */
sealed class ApiResult<out T> {
    data class Success<out T>(val value: T) : ApiResult<T>()
    data class Failure(val throwable: Throwable) : ApiResult<Nothing>()

    companion object {
        fun <T> success(value: T): ApiResult<T> = Success(value)
        fun failure(throwable: Throwable): ApiResult<Nothing> = Failure(throwable)
    }
}
