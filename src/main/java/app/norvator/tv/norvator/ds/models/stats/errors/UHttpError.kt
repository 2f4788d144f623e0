/*
 * Turns a Retrofit HttpException into an ErrorParser by reading the raw error body and parsing it
 * with Gson. A missing body or a parse failure gives the ErrorParser parsed from an empty JSON
 * object.
 */
package app.norvator.tv.norvator.ds.models.stats.errors

import com.google.gson.Gson
import retrofit2.HttpException

object UHttpError {

    @JvmStatic
    fun getHttpError(throwable: HttpException): ErrorParser {
        var json: String? = null
        throwable.response()?.let {
            it.errorBody()?.let { responseBody ->
                json = responseBody.string()
            }
        }
        val adapter = Gson().getAdapter(
            ErrorParser::class.java
        )
        return try {
            json?.let { adapter.fromJson(it) } ?: adapter.fromJson("{}")
        } catch (e: Exception) {
            adapter.fromJson("{}")
        }
    }
}
