/*
 * An OkHttp interceptor that passes each response from the rest of the chain through unchanged
 * unless it is a 302 that carries a Location header.
 */
package app.network

import android.net.Uri
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

// Turns a 302 redirect into a 200 response whose body is the redirect target
class RedirectInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request()).let { response ->
            if (response.code == 302) {
                // A 302 without a Location header passes through as is.
                response.header("Location")?.let { url ->
                    try {
                        val uri = Uri.parse(url)
                        // The new body has no media type. The original response is closed only
                        // after its replacement is built, which releases its resources.
                        response.newBuilder().code(200).body(uri.toString().toResponseBody(null)).build()
                            .also { response.close() }
                    } catch (ex: Exception) {
                        // Any exception here falls back to returning the untouched 302 response.
                        ex.printStackTrace()
                        response
                    }
                } ?: response
            } else {
                response
            }
        }
    }

    companion object
}
