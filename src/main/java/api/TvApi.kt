package api

import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.registration.PushRegistrationBody
import app.norvator.tv.norvator.model.tvapi.provision.LoginParameters
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The TV API session: login (POST session, whose X-Expires-After header TokenExpiryInterceptor
 * turns into the token expiry) and the push token of this device.
 */
interface TvApi {

    @POST("session")
    suspend fun login(@Body parameters: LoginParameters): TvApiLoginResult

    @DELETE("session")
    suspend fun logout(): Boolean

    @PUT("push/{senderId}")
    suspend fun registerPushToken(@Path("senderId") senderId: String, @Body body: PushRegistrationBody): Boolean

    @DELETE("push/{senderId}")
    suspend fun unregisterPushToken(@Path("senderId") senderId: String): Boolean
}
