/*
 * Asks the API whether a session token is valid with a blocking GET to the base URL's "session"
 * path; null or blank tokens, failures and any body other than "true" give false.
 */
package app.network2

import app.di.core.withToken
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.HttpUrl.Companion.toHttpUrl

class SessionChecker(private val okHttpClient: OkHttpClient,
                     tvapiBaseUrl: String) {

    /**
     * Built once; toHttpUrl throws if the base URL is not a valid http or https URL.
     */
    private val url = tvapiBaseUrl.toHttpUrl().newBuilder().addPathSegment("session").build()

    fun isSessionValid(token: String?): Boolean {
        return token?.takeUnless { it.isBlank() }?.let {
            val request = Request.Builder().url(url).get().withToken(it).build()
            try {
                okHttpClient.newCall(request).execute().use { response ->
                    response.peekBody(Long.MAX_VALUE).string().toBoolean()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } ?: false
    }

}
