package api

import app.norvator.tv.norvator.model.tvapi.provision.Provision
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The calls the TV API answers before any session exists. Its client must not carry the token
 * interceptor: a login needs the provision first.
 */
interface ApiClient {

    @GET("provision")
    suspend fun provision(
        @Query("brand") brand: String?,
        @Query("platform") platform: String?,
        @Query("lang") lang: String?
    ): Provision
}
