package jobs.user

import android.content.Context
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import stubs.tvapi.TvApiServer

/** The local TV API server, the app pointed at it, and an account signed in through the component's session. */
fun signIn(login: String = "anna@example.com", password: String = "anna123", removeDevice: String? = null): TvApiServer {
    val app = ExApplication.instance
    val server = TvApiServer.start(0)
    app.getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).edit().putString("kCustomerId", server.tvapiUrl()).commit()
    val body = JsonObject().apply {
        add("credentials", JsonObject().apply { addProperty("login", login); addProperty("password", password) })
    }
    val request = Request.Builder().url(server.tvapiUrl() + "auth/login")
        .post(body.toString().toRequestBody("application/json".toMediaType())).build()
    val sso = OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject["ssoToken"].asString }
    val component = app.component
    component.appPreferences.saveAuthentication(AuthenticationApi.TVAPI)
    val result = runBlocking { component.sessionHandler.login(SSOTokenStrategy.SSOToken(sso), removeDevice = removeDevice) }
    assertTrue(result.toString(), result is SuccessResult<*>)
    return server
}

/** Runs the main looper until [read] gives a value (the view models post from their coroutines). */
fun <T> awaitValue(read: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        ShadowLooper.idleMainLooper()
        read()?.let { return it }
        check(System.currentTimeMillis() < end) { "no value in time" }
        Thread.sleep(50)
    }
}

/** The programme that starts on channel [channel] at [hourUtc]:00 tomorrow (the stub's EPG id: channel-startSeconds). */
fun programmeTomorrow(channel: String, hourUtc: Int): String {
    val day = 86_400L
    val start = (System.currentTimeMillis() / 1000 / day + 1) * day + hourUtc * 3600L
    return "$channel-$start"
}
