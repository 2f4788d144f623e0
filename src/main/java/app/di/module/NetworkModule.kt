package app.di.module

import app.http.AuthInterceptor
import app.http.UserAgentInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object NetworkModule {
    private const val TIMEOUT_SECONDS = 30L

    /**
     * The TV API client: user agent first, then the token (and backoff) handling, logging last so
     * it shows the request as sent. The token interceptor also answers 401 challenges.
     */
    fun createHttpClient(
        loggingInterceptor: Interceptor,
        userAgentInterceptor: UserAgentInterceptor,
        tokenInterceptor: AuthInterceptor
    ): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .addInterceptor(userAgentInterceptor)
        .addInterceptor(tokenInterceptor)
        .authenticator(tokenInterceptor)
        .addInterceptor(loggingInterceptor)
        .build()
}
