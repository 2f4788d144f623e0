/*
 * Creates Retrofit services for two kinds of server and caches some of them until reset. TV API
 * services use the given endpoint and a NetworkModule client carrying the token interceptor. api()
 * and tvApi() are cached, and tvApiService, stopMarkerApi and epgApi all return the cached api().
 * SAPI services read the base URL from baseUrlHelper at the moment they are built. getApi() is
 * cached and reused by loginApi and pairingApi, while ssoApi, createApi and createDefaultApi build
 * a new service on every call.
 */
package app.network.web

import android.app.Application
import api.ApiService
import api.SapiApi
import api.TvApi
import api.TvApiTransaction
import app.di3.LoginComponent
import app.di.module.DpConfigModel
import app.di.module.NetworkModule
import app.http.AuthInterceptor
import app.http.UserAgentInterceptor
import app.network.ConverterFactory
import network.BaseUrlHelper
import network.WebRequest
import okhttp3.Cache
import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.File
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * Builds the REST clients. TV API clients go to [endpoint] with the token interceptor; SAPI clients
 * go to the base URL kept by [baseUrlHelper] (or the URL given), sharing one cookie store.
 */
class WebRequestImpl(
    private val application: Application,
    private val dpConfigModel: DpConfigModel,
    private val loggingInterceptor: Interceptor,
    private val userAgentInterceptor: UserAgentInterceptor,
    private val componentProvider: LoginComponent,
    private val baseUrlHelper: BaseUrlHelper,
    private val endpoint: String,
    private val tokenInterceptor: () -> AuthInterceptor = { componentProvider.getAuthInterceptor() }
) : WebRequest {

    // Reuses the process-wide CookieHandler when it is a CookieManager, so cookies are shared with
    // other code using it. Otherwise an accept-all manager is created and installed as the
    // default.
    private val cookieManager: CookieManager =
        (CookieHandler.getDefault() as? CookieManager) ?: CookieManager(null, CookiePolicy.ACCEPT_ALL).also {
            CookieHandler.setDefault(it)
        }

    private var apiService: ApiService? = null
    private var tvApiTransaction: TvApiTransaction? = null
    private var sapiApi: SapiApi? = null

    // Builds a new Retrofit and calls tokenInterceptor() again on each call, so every cached TV
    // API service gets its own client.
    private fun tvApiRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(endpoint)
        .addConverterFactory(ConverterFactory.create())
        .client(NetworkModule.createHttpClient(loggingInterceptor, userAgentInterceptor, tokenInterceptor()))
        .build()

    // All SAPI clients share one 5 MiB disk cache (5 × 1024 × 1024 = 5,242,880 bytes) under the
    // app's cache directory. It is lazy, so the directory is only used once the first SAPI client
    // is built.
    private val sapiCache: Cache by lazy { Cache(File(application.cacheDir, "sapi"), CACHE_SIZE) }

    // Interceptors run in the order added: user agent, then the token when asked, then logging.
    // The logger therefore sees the headers the earlier ones added.
    private fun sapiClient(withCookies: Boolean, withToken: Boolean): OkHttpClient = OkHttpClient.Builder()
        .cache(sapiCache)
        .cookieJar(if (withCookies) JavaNetCookieJar(cookieManager) else CookieJar.NO_COOKIES)
        .addInterceptor(userAgentInterceptor)
        .apply { if (withToken) addInterceptor(tokenInterceptor()) }
        .addInterceptor(loggingInterceptor)
        .build()

    // Scalars comes before Gson because Retrofit uses the first factory that accepts a type.
    // String results are therefore taken as plain text, not parsed as JSON.
    private fun sapiRetrofit(baseUrl: String, withCookies: Boolean, withToken: Boolean): SapiApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        // Plain-text answers (the secret code) first; everything else is JSON.
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(ConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(sapiClient(withCookies, withToken))
        .build()
        .create(SapiApi::class.java)

    @Synchronized
    override fun api(): ApiService =
        apiService ?: tvApiRetrofit().create(ApiService::class.java).also { apiService = it }

    @Synchronized
    override fun tvApi(): TvApiTransaction =
        tvApiTransaction ?: tvApiRetrofit().let { retrofit ->
            TvApiTransaction(api(), retrofit.create(TvApi::class.java))
        }.also { tvApiTransaction = it }

    override val tvApiService: ApiService
        get() = api()

    override fun stopMarkerApi(): ApiService = api()

    override fun epgApi(): ApiService = api()

    @Synchronized
    override fun getApi(): SapiApi =
        sapiApi ?: sapiRetrofit(baseUrlHelper.baseUrl, withCookies = true, withToken = false).also { sapiApi = it }

    override fun loginApi(): SapiApi = getApi()

    override fun pairingApi(): SapiApi = getApi()

    override fun ssoApi(withToken: Boolean): SapiApi =
        sapiRetrofit(baseUrlHelper.baseUrl, withCookies = true, withToken = withToken)

    // Services for an arbitrary base URL never send or store the shared cookies.
    override fun createApi(baseUrl: String, withToken: Boolean): SapiApi =
        sapiRetrofit(baseUrl, withCookies = false, withToken = withToken)

    override fun createDefaultApi(withCookies: Boolean, withToken: Boolean): SapiApi =
        sapiRetrofit(baseUrlHelper.baseUrl, withCookies, withToken)

    @Synchronized
    override fun reset() {
        // Only the cached references are dropped. Services already handed out keep working with
        // the URL and client they were built with.
        apiService = null
        tvApiTransaction = null
        sapiApi = null
    }

    override fun clear() {
        // Drops the cached services, then empties the cookie store. When the process-wide manager
        // was reused, its cookies are cleared for every user of it as well.
        reset()
        cookieManager.cookieStore.removeAll()
    }

    companion object {
        private const val CACHE_SIZE = 5L * 1024 * 1024
    }
}
