package app.di.core

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/** The header that carries the TV API session token. */
const val TOKEN_HEADER = "Authorization"

fun Request.Builder.withToken(token: String): Request.Builder = header(TOKEN_HEADER, "Bearer $token")

/**
 * Request helpers of AuthInterceptor.
 */
object RequestBuilder {

    fun matchesHost(chain: Interceptor.Chain, host: String): Boolean = chain.request().url.host == host

    fun withToken(request: Request, token: String): Request = request.newBuilder().withToken(token).build()

    fun execute(request: Request, chain: Interceptor.Chain): Response = chain.proceed(request)

    /** A local 401 for a request that could not get a token; it never reached the network. */
    fun unauthenticatedResponse(request: Request): Response {
        val message = "No session token"
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(401)
            .message(message)
            .body("{\"Message\":\"$message\",\"label\":\"sg.ui.error.something.wrong\"}"
                .toResponseBody("application/json".toMediaType()))
            .build()
    }
}
