package app.di3

import android.os.Build
import app.di.module.AppPreferences
import app.di.module.ParamsBuilder
import app.norvator.tv.norvator.model.login.PairHash
import com.google.gson.JsonObject
import features.AppConfigProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import network.RequestsHelper
import network.RxUtils
import network.WebRequest
import okhttp3.FormBody
import io.reactivex.Maybe

class LoginRepositoryImpl constructor(
    private val webRequest: WebRequest,
    private val flavorConstants: AppConfigProvider,
    private val sharedPrefs: AppPreferences,
    private val requestsHelper: RequestsHelper,
    private val isTablet: Boolean,
) : SecretRepository {
    /**
     * Read on every access, so a changed serial is picked up.
     */
    val deviceSerial: String
        get() = requestsHelper.serial()

    /**
     * Requests a secret code for this device from the login server.
     *
     * @return A flow emitting the secret code.
     */
    override val secretCodeFlow: Flow<String>
        get() = flow {
            // The body runs again for each collector, so every collection makes a fresh request.
            val api = webRequest.createApi(flavorConstants.getServerUrl(), false)
            val clientId = requestsHelper.clientId()
            val faqUrl = flavorConstants.getFaqUrl()

            emit(api.requestSecretCode(clientId, faqUrl))
        }

    /**
     * Checks the login status with the stored secret code and user id.
     *
     * @return A flow emitting 0 when logged in, 1 when forbidden and 2 on error or when no
     * credentials are stored.
     */
    override val loginStatusFlow: Flow<Int>
        get() {
            // Preferences are read when the property is accessed, not when the flow is collected.
            val secretKey = sharedPrefs.pairSecret
            val lastSearch = sharedPrefs.pairId

            // Both values are needed. If either is null, 2 is emitted without a request.
            val flow = if (secretKey != null && lastSearch != null) {
                fetchLoginStatus(secretKey, lastSearch)
            } else null

            return flow ?: flowOf(2)
        }

    override val msisdnTokenObservable: Maybe<String>
        get() = webRequest.createApi(flavorConstants.getMsisdnBaseUrl().ifEmpty { sharedPrefs.baseUrl.orEmpty() }, false)
            .msisdnToken()
            .map { msisdnTokenResponse ->
                msisdnTokenResponse.msisdnToken.orEmpty()
            }
            .singleElement()
            .compose { RxUtils.transform(it) }

    /**
     * Fetch the login status message from the API.
     *
     * @param secretCode The secret code of the user.
     * @param userId The id of the user.
     * @return A flow emitting the login status.
     */
    fun fetchLoginStatus(secretCode: String, userId: String) =
        FormBody.Builder()
            .add("secret", "$userId\t$secretCode")
            .add("uid", deviceSerial)
            .add("app", flavorConstants.getAppsFlyerKey())
            .build().let { request ->
                flow {
                    // The request is built once per fetchLoginStatus call, with secret as userId
                    // and code joined by a tab, e.g. "42\tabc". Each collection reuses it.
                    val api = webRequest.createDefaultApi(true, false)
                    // Any response that arrives without throwing counts as logged in, and its
                    // content is ignored.
                    emit(api.checkLoginStatus(request))
                }.map { 0 // Successful
                }.catch { cause ->
                    emit(
                        when {
                            // A message containing "Forbidden" or "403" maps to 1. Any other
                            // failure, including a null message, maps to 2.
                            cause.message?.contains("Forbidden") == true -> {
                                1 // Forbidden
                            }

                            cause.message?.contains("403") == true -> {
                                1 // Forbidden
                            }

                            else -> {
                                2 // In error
                            }
                        }
                    )
                }

            }

    /**
     * Pair a new serial with the old one to use.
     *
     * @param oldSerial The old serial which needs to be paired with the new serial.
     * @param newSerial The new serial which gets combined with the old serial. If this serial is null,
     * the serial number of the device will be used.
     */
    fun pairDevice(
        oldSerial: String,
        secret: String,
        newSerial: String?,
    ): Maybe<PairHash> {
        val paramsBuilder = ParamsBuilder().put("r", "1")
        val json = JsonObject()
        // A null newSerial falls back to this device's serial.
        json.addProperty("serial", newSerial ?: deviceSerial)
        json.addProperty("oldserial", oldSerial)
        json.addProperty("app", flavorConstants.getAppsFlyerKey())
        json.addProperty("secret", secret)
        json.addProperty("autotype", "nl")
        json.addProperty("prettyname", Build.MODEL)
        // Sends "Android Tablet" or "Android Phone", depending on the isTablet flag given at
        // construction.
        json.addProperty("model", "Android ${if (isTablet) "Tablet" else "Phone"}")
        return webRequest.pairingApi()
            .pairDevice(json.toString(), paramsBuilder.params)
            .singleElement()
            .compose { RxUtils.transform(it) }
    }

}
