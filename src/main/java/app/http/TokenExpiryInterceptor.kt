/*
 * For responses whose URL path has a segment exactly equal to "session", stores the X-Environment
 * and tvapi-node headers in AppPreferences and rewrites the JSON body to carry the X-Expires-After
 * value as "token_expiry". All other responses pass through unchanged.
 */
package app.http

import app.di.module.AppPreferences
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject

class TokenExpiryInterceptor(private val sharedPrefs: AppPreferences) : Interceptor {

    companion object {}

    /**
     * For session calls, stores the environment and node headers and adds the
     * X-Expires-After header value to the JSON body as "token_expiry".
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        // Whole segments are compared, so /v1/session/refresh matches but /v1/sessions does not.
        return if (originalResponse.request.url.pathSegments.any { it == "session" }) {
            val expiresAfter = originalResponse.header("X-Expires-After")
            // Overwritten even when the header is absent, unlike the node, which is saved only
            // when it is non-blank.
            sharedPrefs.sessionEnvironment = originalResponse.header("X-Environment")
            saveTvApiNode(originalResponse.header("tvapi-node"))
            val originalBody = originalResponse.peekBody(Long.MAX_VALUE)
            val originalBodyString = originalBody.string()
            originalResponse.close()
            try {
                // A body that is not a JSON object, or a non-numeric header, throws into the
                // catch, which rebuilds the response with the unmodified body text.
                val modifiedBody = JSONObject(originalBodyString).accumulate("token_expiry", expiresAfter?.toInt())
                originalResponse.newBuilder().body(modifiedBody.toString().toResponseBody(originalBody.contentType())).build()
            } catch (ignored: Exception) {
                originalResponse.newBuilder().body(originalBodyString.toResponseBody(originalBody.contentType())).build()
            }
        } else {
            originalResponse
        }
    }

    private fun saveTvApiNode(tvApiNodeHeader: String?) {
        if (!tvApiNodeHeader.isNullOrBlank()) {
            sharedPrefs.tvApiNode = tvApiNodeHeader
        }
    }
}
