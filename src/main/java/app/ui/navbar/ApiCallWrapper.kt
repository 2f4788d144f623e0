package app.ui.navbar

import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.HttpCallFailureException
import app.norvator.tv.norvator.model.tvapi.JsonParsingException
import app.norvator.tv.norvator.model.tvapi.NoNetworkException
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ServerUnreachableException
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.mapper.ErrorMapper
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import okhttp3.ResponseBody
import retrofit2.HttpException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ApiCallWrapper {

    /**
     * Runs [apiCall] on [dispatcher] and wraps its value, or the thrown exception, in a [Result].
     */
    suspend fun <T> safeApiCall(
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        apiCall: suspend () -> T
    ): Result<T> = withContext(dispatcher) {
        try {
            success(apiCall.invoke())
        } catch (throwable: Throwable) {
            // Every Throwable thrown by apiCall becomes a Result through mapException, so the
            // caller gets a Result back instead of the thrown exception.
            throwable.mapException()
        }
    }

    /**
     * Maps the error body of a failed HTTP call to a [NorvatorErrorResult], falling back to an [ErrorResult].
     */
    private fun <T> parseErrorResponse(throwable: Throwable, errorBody: ResponseBody?): Result<T> =
        errorBody
            ?.let {
                try {
                    val string = errorBody.string()
                    // Gson returns null rather than throwing for an empty body, which the null
                    // check below covers.
                    val errorResponse = Gson().fromJson(string,
                            GenericErrorResponse::class.java)
                    if (errorResponse == null)
                        ErrorResult(HttpCallFailureException(throwable))
                    else
                        NorvatorErrorResult(ErrorMapper.map(errorResponse))
                } catch (e: JsonSyntaxException) {
                    // A malformed body returns the syntax error itself, not an
                    // HttpCallFailureException.
                    ErrorResult<T>(e)
                }
            }
            ?:ErrorResult(HttpCallFailureException(throwable))

    /**
     * Timeouts count as no network and unknown hosts as server unreachable. An HttpException
     * without a response falls back to HttpCallFailureException.
     */
    fun <T> Throwable.mapException(): Result<T> = when (this) {
        is SocketTimeoutException -> ErrorResult(NoNetworkException(this))
        is UnknownHostException -> ErrorResult(ServerUnreachableException(this))
        is HttpException -> parseErrorResponse(this, response()?.errorBody())
        is JsonParseException -> ErrorResult(JsonParsingException(this))
        else -> ErrorResult(this)
    }

    fun describeHttpException(exception: HttpException): Exception {
        val response = exception.response()
        // The message is the response's string form, a newline, then message(). The HttpException is
        // kept as the cause.
        return Exception(response.toString() + "\n" + exception.message(), exception)
    }

    fun <T> success(data: T): Result<T> = SuccessResult(data)

    val instance: ApiCallWrapper get() = this

    @JvmName("mapExceptionOf")
    fun <T> mapException(throwable: Throwable): Result<T> = throwable.mapException()
    fun <T> error(throwable: Throwable): Result<T> = throwable.mapException()
    fun <T> error(throwable: Throwable): Result<T> = ErrorResult(throwable)
}
