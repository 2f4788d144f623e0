/*
 * Builds the session stack over a local TV API server and checks it end to end. The fields are
 * created in declaration order. init then adds the auth interceptor and the TvApiService, which
 * closes the loop between the login component, the web request and the session handler. Each test
 * signs in through the server's login form to get an SSO token and logs in with it. It then checks
 * either that content calls carry the token, or that the session logs out after the device is
 * removed on the server.
 */
package app.stopmarker

import android.app.Activity
import android.content.BroadcastReceiver
import api.ApiClient
import api.TvApi
import app.di.module.AppPreferencesImpl
import app.di.module.DpConfigModel
import app.di3.BroadcastIntentMapImpl
import app.di3.AppComponent
import app.di3.LoginComponent
import app.di3.TranslationManager
import app.http.AuthInterceptor
import app.http.TokenExpiryInterceptor
import app.http.UserAgentInterceptor
import app.login.di.SessionProvisionProvider
import app.login2.DeviceInfoProvider
import app.messagequeue.MessageQueueFactory
import app.network.web.BaseUrlHelperImpl
import app.network.web.RequestsHelperImpl
import app.network.web.WebRequestImpl
import app.network2.SessionChecker
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.ui.navbar.BackoffEvent
import app.ui.navbar.PlatformProvider
import app.ui.navbar.ReRequestProvisionUseCase
import app.ui.navbar.SessionHandler
import app.ui.navbar.SystemPropertiesMerger
import cache.CacheRegistry
import clock.SystemClock
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import config.AppConfig
import di.MigrateLoginUseCase
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import localization.TranslationsRepositoryImpl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kefirsf.bb.BBProcessorFactory
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.tvapi.TvApiServer

/**
 * The session and the TV API calls wired as the app's module wires them (app/di3/AppModule.kt), against the local
 * server. The app component (analytics), the marketing SDK and the login component are outside the build: small
 * stand-ins here.
 */
@RunWith(RobolectricTestRunner::class)
class TvApiSessionTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own server, stopped in
     * stop().
     */
    private val server = TvApiServer.start(0)
    private val app = RuntimeEnvironment.getApplication()
    private val flavor = AppConfig()
    /**
     * Preferences on the Robolectric application, so the saved authentication and login state
     * persist across the calls within one test.
     */
    private val prefs = AppPreferencesImpl(app.applicationContext, flavor)
    private val endpoint = server.tvapiUrl()
    /**
     * Background scope shared by the message queue client and the translations store.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val gson = Gson()
    private val logging = HttpLoggingInterceptor()
    private val userAgent = UserAgentInterceptor(flavor.customUa)
    private val config = DpConfigModel(Activity::class.java, 1, "11.3.1", Activity::class.java, BroadcastReceiver::class.java,
        false, "mobid.", "A", "10")
    private val requestsHelper = RequestsHelperImpl(prefs, flavor, app, config.devicePrefix, config.deviceCode)
    private val platform = PlatformProvider(app)
    private val deviceInfo = DeviceInfoProvider(prefs, config, requestsHelper, platform, flavor, null)
    private val backoff = BackoffEvent()
    /**
     * The login component is built before the interceptor, but the interceptor needs the session
     * handler, which in turn needs the component. lateinit breaks this cycle, and init sets the
     * value.
     */
    private lateinit var authInterceptor: AuthInterceptor
    private val component = object : LoginComponent {
        // Read only when a request asks for it, which happens after init has run.
        override fun getAuthInterceptor() = authInterceptor
        // Any call fails the test; these tests never need the secret repository.
        override fun getSecretRepository() = error("not used")
    }
    private val baseUrl = BaseUrlHelperImpl(prefs, flavor)
    /**
     * Content calls go through this web request, which takes its auth interceptor from the
     * component above.
     */
    private val webRequest = WebRequestImpl(app, config, logging, userAgent, component, baseUrl, endpoint)
    /**
     * Provisioning uses its own Retrofit with the default OkHttp client.
     */
    private val provision = SessionProvisionProvider(
        Retrofit.Builder().baseUrl(endpoint).addConverterFactory(GsonConverterFactory.create(gson)).build().create(ApiClient::class.java),
        platform, deviceInfo, flavor, SystemPropertiesMerger(prefs), MigrateLoginUseCase(), gson, 1717682323)
    // The session calls go without the token interceptor (a login cannot wait for its own token).
    private val sessionClient = OkHttpClient.Builder().addInterceptor(userAgent).addInterceptor(TokenExpiryInterceptor(prefs))
        .addInterceptor(logging).build()
    /**
     * The session handler's TvApi uses sessionClient. The Zenvoto API and the app component are
     * dynamic proxies from stub().
     */
    private val sessionHandler: SessionHandler = SessionHandler(
        prefs, deviceInfo, platform, stub(zenvoto.ZenvotoApi::class.java), CacheRegistry(),
        Retrofit.Builder().baseUrl(endpoint).client(sessionClient).addConverterFactory(GsonConverterFactory.create(gson)).build().create(TvApi::class.java),
        1717682323, provision, backoff, MutableStateFlow(""), baseUrl,
        LoginRepositoryImpl(webRequest, requestsHelper, deviceInfo, flavor, prefs),
        MessageQueueFactory().let { it.createClient(it.createDataProvider(app, OkHttpClient(), "test"), scope, SystemClock()) },
        BroadcastIntentMapImpl(), component,
        stub(AppComponent::class.java),
        ReRequestProvisionUseCase(provision), flavor)
    /**
     * Assigned in init after authInterceptor, because the service's requests go through that
     * interceptor.
     */
    private val tvApiService: TvApiService

    init {
        // Its session checker uses a client that has only the user agent interceptor.
        authInterceptor = AuthInterceptor(sessionHandler,
            SessionChecker(OkHttpClient.Builder().addInterceptor(userAgent).build(), endpoint), backoff, prefs, endpoint)
        // A translations store on the shared scope, feeding the TranslationManager that the
        // service needs.
        val store = TranslationsRepositoryImpl(app, scope)
        tvApiService = TvApiServiceImpl(webRequest, prefs,
            TranslationManager(store, prefs, flavor, BBProcessorFactory.getInstance().create()))
    }

    @After
    fun stop() = server.stop()

    @Test
    fun loginGivesTokenAndContentCallsCarryIt() = runBlocking {
        // A successful login is expected to store a token that the server issues with the tk-
        // prefix.
        val result = signInAndLogIn("anna@example.com", "anna123")

        // The result's text is used as the failure message, so an error result shows what came
        // back.
        assertTrue(result.toString(), result is SuccessResult<*>)
        assertTrue(sessionHandler.token!!.startsWith("tk-"))
        // Anna's favourites in stubs/data/users.json, read with the session's token.
        assertEquals(SuccessResult(listOf("ch1", "vod1")), tvApiService.fetchAssetIds())
    }

    @Test
    fun removedDeviceLogsOut() = runBlocking {
        signInAndLogIn("anna@example.com", "anna123")
        // Reads this device's id with the logged-in token, before the device is removed.
        val device = webRequest.api().getDeviceList().currentDeviceId
        // Starts waiting for the first logout event before the removal is triggered.
        val logOut = async { sessionHandler.logOutEvent.first() }
        // Another device of the account removes this one: the server answers 401 with X-Token-Status logged-out.
        post("devices", JsonObject().apply { add("delete", gson.toJsonTree(listOf(device))) }, sessionHandler.token)

        // The first content call after the removal must come back as an ErrorResult.
        assertTrue(tvApiService.fetchAssetIds() is ErrorResult)
        // The logout must name the TV API and arrive within ten seconds, or withTimeout fails the
        // test.
        assertEquals(AuthenticationApi.TVAPI, withTimeout(10_000) { logOut.await() })
        // The handler's own state must also show that the session has ended.
        assertFalse(sessionHandler.isLoggedIn)
    }

    /** The provisioned sign-in form answers with an SSO token; the session login takes it. */
    private suspend fun signInAndLogIn(login: String, password: String): Result<TvApiLoginResult> {
        // The form is posted without a token, because no session exists yet.
        val form = post("auth/login", JsonObject().apply {
            add("credentials", JsonObject().apply { addProperty("login", login); addProperty("password", password) })
        }, null)
        // Saved before login, so the stored authentication already reads TV API when the session
        // handler logs in.
        prefs.saveAuthentication(AuthenticationApi.TVAPI)
        // If the response has no ssoToken, get returns null and asString throws, which fails the
        // test.
        return sessionHandler.login(SSOTokenStrategy.SSOToken(form.asJsonObject.get("ssoToken").asString))
    }

    private fun post(path: String, body: JsonObject, token: String?): JsonElement {
        // Plain string concatenation, so the path goes directly after the endpoint text.
        val request = Request.Builder().url(endpoint + path).post(body.toString().toRequestBody("application/json".toMediaType()))
        // The Bearer header is added only when the token is non-null.
        token?.let { request.header("Authorization", "Bearer $it") }
        // A fresh client without the app's interceptors sends the request exactly as built. use
        // closes the response once the body is parsed.
        return OkHttpClient().newCall(request.build()).execute().use { gson.fromJson(it.body!!.string(), JsonElement::class.java) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> stub(type: Class<T>): T = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
        when {
            method.returnType == Boolean::class.javaPrimitiveType -> false
            // Interface return types get proxies recursively, so chained calls on a result do not
            // hit null.
            method.returnType.isInterface -> stub(method.returnType)
            else -> null
        }
    } as T
}
