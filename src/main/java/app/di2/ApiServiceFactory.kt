/*
 * Builds a Retrofit implementation of ApiService for the given base URL. It uses the app's
 * converter, RxJava2 call adapters and an OkHttp client from NetworkModule that carries the three
 * supplied interceptors.
 */
package app.di2

import api.ApiService
import app.di.module.NetworkModule
import app.http.AuthInterceptor
import app.http.UserAgentInterceptor
import app.network.ConverterFactory
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class ApiServiceFactory {
    fun createApiService(
        loggingInterceptor: Interceptor,
        userAgentInterceptor: UserAgentInterceptor,
        tokenInterceptor: AuthInterceptor,
        endpoint: String
    ): ApiService {

        // Each call builds a new Retrofit instance and client, and baseUrl throws if the endpoint
        // is not a valid HTTP URL.
        return Retrofit.Builder()
            .baseUrl(endpoint)
            .addConverterFactory(ConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(NetworkModule.createHttpClient(loggingInterceptor, userAgentInterceptor, tokenInterceptor))
            .build()
            .create(ApiService::class.java)
    }
}
