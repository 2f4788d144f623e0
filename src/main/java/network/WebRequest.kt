package network

import api.ApiService
import api.SapiApi
import api.TvApiTransaction

/**
 * Hands out the REST clients of the TV API (on the tvapi endpoint) and of the legacy SAPI login
 * server. The clients are built on first use and kept until [reset] or [clear].
 */
interface WebRequest {

    /** TV API: devices, members, settings and the other user data. */
    fun api(): ApiService

    /** TV API calls answered as Result (push tokens, assets, media URLs). */
    fun tvApi(): TvApiTransaction

    /** The same client as [api], read as a property by the settings repository. */
    val tvApiService: ApiService

    fun stopMarkerApi(): ApiService

    fun epgApi(): ApiService

    /** SAPI client on the configured server URL. */
    fun getApi(): SapiApi

    fun loginApi(): SapiApi

    fun pairingApi(): SapiApi

    fun ssoApi(withToken: Boolean): SapiApi

    /** A SAPI client on [baseUrl]; [withToken] adds the session token to its requests. */
    fun createApi(baseUrl: String, withToken: Boolean): SapiApi

    fun createDefaultApi(withCookies: Boolean, withToken: Boolean): SapiApi

    /** Drops the built clients, so the next call builds them on the current base URL. */
    fun reset()

    /** As [reset], and also forgets the cookies of the session. */
    fun clear()
}
