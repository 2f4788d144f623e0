package app.di2

import api.ApiService
import app.di.module.NetworkModule
import app.http.AuthInterceptor
import app.http.UserAgentInterceptor
import hf.w_2
import hg.u_2
import app.network.ConverterFactory

class ApiServiceFactory {
    /**
     * Nothing is cached, so each call runs the whole builder chain again, including a new
     * createHttpClient call.
     */
    fun createApiService(
        loggingInterceptor: w_2,
        userAgentInterceptor: UserAgentInterceptor,
        tokenInterceptor: AuthInterceptor,
        endpoint: String
    ): ApiService {

        return u_2.b_2()
            .d(endpoint)
            .b(ConverterFactory.create())
            .a(ig.g_2.d())
            .g(NetworkModule.createHttpClient(loggingInterceptor, userAgentInterceptor, tokenInterceptor))
            .e()
            .b(ApiService::class.java)
    }
}
