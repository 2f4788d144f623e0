package jobs.account

import app.di.DaggerAppComponent
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import auth.LogInUseCase
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import com.google.gson.JsonParser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.tvapi.TvApiServer

/** The local TV API server (stubs/tvapi), set as the app's endpoint before the component first reads it. */
class LocalServer {
    val server: TvApiServer = TvApiServer.start(0)

    init {
        RuntimeEnvironment.getApplication().getSharedPreferences("kSharedPref", 0).edit()
            .putString("kCustomerId", server.tvapiUrl()).commit()
    }

    val component: DaggerAppComponent get() = ExApplication.instance.component

    /** The SSO token the provisioned sign-in form answers for these credentials, or null if it refuses them. */
    fun formLogin(login: String, password: String): String? {
        val body = """{"credentials":{"login":"$login","password":"$password"}}"""
        val answer = OkHttpClient().newCall(Request.Builder().url(server.tvapiUrl() + "auth/login")
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute().use { it.body!!.string() }
        return JsonParser.parseString(answer).asJsonObject["ssoToken"]?.takeIf { it.isJsonPrimitive }?.asString
    }

    /** Signs in on the form, as the sign-in screen does, and logs the app in with its SSO token. */
    suspend fun signIn(login: String = "anna@example.com", password: String = "anna123", removeDevice: String? = null) {
        val result = LogInUseCase(component.sessionHandler, component.appPreferences)
            .login(SSOTokenStrategy.SSOToken(formLogin(login, password)!!), null, removeDevice)
        check(result is SuccessResult) { result.toString() }
    }

    fun stop() = server.stop()

    /** Runs the main looper until [value] gives something (the calls run on background threads), at most ten seconds. */
    fun <T> await(value: () -> T?): T {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            value()?.let { return it }
            Thread.sleep(50)
        }
        error("nothing came")
    }

    /** The first value of [flow], running the main looper meanwhile. */
    fun <T : Any> first(flow: Flow<T>): T = await { runBlocking { withTimeoutOrNull(20) { flow.first() } } }
}
