package auth

import app.login2.DeviceInfoProvider
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import login.getResult
import okhttp3.JavaNetCookieJar
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * Runs the sign-in forms the provision offers: each function's endpoint answers with a form (and
 * a ticket), and the filled form goes back with that ticket. The form session lives in its
 * cookies until [resetSession].
 */
class Authenticator(
    okHttpClient: OkHttpClient,
    private val gson: Gson,
    private val deviceInfoProvider: DeviceInfoProvider
) {

    private val cookieManager = CookieManager(null, CookiePolicy.ACCEPT_ALL)
    private val client = okHttpClient.newBuilder().cookieJar(JavaNetCookieJar(cookieManager)).build()

    /** Opens the function's form; [id] names what it is opened for (e.g. an account). */
    suspend fun authenticate(endpoint: String, id: String?): Result<AuthenticationResponse> =
        post(endpoint, JsonObject().apply {
            addProperty("id", id)
            add("deviceInfo", gson.toJsonTree(deviceInfoProvider.getDeviceInfo()))
        })

    /** Sends the filled form under the ticket of the form it answers. */
    suspend fun submit(endpoint: String, ticket: String?, credentials: Map<String, Any?>): Result<AuthenticationResponse> =
        post(endpoint, JsonObject().apply {
            addProperty("ticket", ticket)
            add("credentials", gson.toJsonTree(credentials))
            add("deviceInfo", gson.toJsonTree(deviceInfoProvider.getDeviceInfo()))
        })

    /** Opens the function with the provision data of this installation instead of a form. */
    suspend fun authenticateWithProvision(endpoint: String, provisionData: String): Result<AuthenticationResponse> =
        post(endpoint, JsonObject().apply {
            addProperty("provisionData", provisionData)
            add("deviceInfo", gson.toJsonTree(deviceInfoProvider.getDeviceInfo()))
        })

    /** Forgets the form session, so the next function starts a new one. */
    fun resetSession() {
        cookieManager.cookieStore.removeAll()
    }

    private suspend fun post(endpoint: String, body: JsonObject): Result<AuthenticationResponse> {
        val request = Request.Builder()
            .url(endpoint)
            .post(gson.toJson(body).toRequestBody(JSON))
            .build()
        return client.newCall(request).getResult(gson)
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
