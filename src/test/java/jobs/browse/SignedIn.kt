package jobs.browse

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import stubs.tvapi.TvApiServer

/**
 * Points the app at the local TV API server and leaves it as a user who signed in with the provisioned login form
 * (anna@example.com) would: the form's SSO token stored and TV API sign-in chosen. Call before touching the component.
 */
object SignedIn {
    fun start(): TvApiServer {
        val server = TvApiServer.start(0)
        val body = """{"credentials":{"login":"anna@example.com","password":"anna123"}}"""
            .toRequestBody("application/json".toMediaType())
        val answer = OkHttpClient().newCall(Request.Builder().url(server.tvapiUrl() + "auth/login").post(body).build())
            .execute().use { JSONObject(it.body!!.string()) }
        RuntimeEnvironment.getApplication().getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).edit()
            .putString("kCustomerId", server.tvapiUrl())
            .putString("kSsoToken", answer.getString("ssoToken"))
            .putString("kAuthenticationApi", "TVAPI")
            .commit()
        return server
    }
}
