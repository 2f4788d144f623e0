/*
 * Builds the player's network stack. createApiService makes an HTTP client with the given
 * interceptors and puts a Retrofit PlayerApi on top of it. createPlayerRepository then pairs that
 * API with the app preferences in a PlayerTransaction.
 */
package app.player.di

import app.di.module.AppPreferences
import app.di.module.NetworkModule
import app.http.AuthInterceptor
import app.http.UserAgentInterceptor
import app.network.ConverterFactory
import app.player.api.PlayerApi
import app.player.api.PlayerTransaction
import okhttp3.Interceptor
import retrofit2.Retrofit

class ApiModule {

    fun createApiService(
        loggingInterceptor: Interceptor,
        userAgentInterceptor: UserAgentInterceptor,
        tokenInterceptor: AuthInterceptor,
        tvapiBaseUrl: String
    ): PlayerApi {
        val httpClient = NetworkModule.createHttpClient(loggingInterceptor, userAgentInterceptor, tokenInterceptor)
        // Retrofit rejects a base URL whose path does not end in a slash, so tvapiBaseUrl must end
        // with one.
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(tvapiBaseUrl)
            .addConverterFactory(ConverterFactory.create())
            .client(httpClient)
            .build()

        return retrofit.create<PlayerApi>(PlayerApi::class.java)
    }

    fun createPlayerRepository(
        playerApi: PlayerApi,
        sharedPrefs: AppPreferences
    ) = PlayerTransaction(playerApi, sharedPrefs)
}
