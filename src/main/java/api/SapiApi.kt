package api

import app.norvator.tv.norvator.model.login.MsisdnTokenResponse
import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.login.SSOToken
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The legacy login server (SAPI/IDX), relative to its base URL (the `serverUrl` setting).
 */
interface SapiApi {

    /** Logs the device in; [json] carries the device and the credentials. */
    @FormUrlEncoded
    @POST("login")
    fun login(@Field("json") json: String, @QueryMap params: Map<String, String>): Observable<PairHash>

    @FormUrlEncoded
    @POST("pair")
    fun pairDevice(@Field("json") json: String, @QueryMap params: Map<String, String>): Observable<PairHash>

    @GET("sso")
    suspend fun ssoToken(@Query("serial") serial: String?, @Query("app") app: String?): SSOToken

    @GET("secret")
    suspend fun requestSecretCode(@Query("clientId") clientId: String, @Query("faq") faqUrl: String?): String

    /** Any answer means logged in; a 403 fails the call. */
    @POST("status")
    suspend fun checkLoginStatus(@Body request: RequestBody): ResponseBody

    @GET("msisdn")
    fun msisdnToken(): Observable<MsisdnTokenResponse>

}
