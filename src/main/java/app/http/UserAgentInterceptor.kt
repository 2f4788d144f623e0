/*
 * Appends a space and userAgentAppend to the request's existing User-Agent header, so "agent/1"
 * with "tv" becomes "agent/1 tv". A request without that header is sent with its headers
 * unchanged.
 */
package app.http

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val userAgentAppend: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val headers = chain.request().headers.newBuilder().also { builder ->
            builder["User-Agent"]?.let(::StringBuilder)?.let {
                builder["User-Agent"] = it.append(String.format(" %s", userAgentAppend)).toString()
            }
        }
        return chain.proceed(
            chain.request().newBuilder()
                .headers(headers.build())
                .build()
        )
    }
}
