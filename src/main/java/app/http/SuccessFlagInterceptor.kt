package app.http

import app.helpers.JsonMediaType
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Replaces the body with "true" or "false" depending on whether the call returned 200,
 * and always reports code 200.
 */
class SuccessFlagInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        // Any other code, including 204 or 201, yields body "false". Callers must read the body,
        // not the status.
        val isSuccess = originalResponse.code == 200
        originalResponse.body?.close()
        return originalResponse.newBuilder()
            .body(ResponseBody.create(JsonMediaType.get(), isSuccess.toString()))
            .code(200)
            .build()
    }
}
