package loginflow

import android.os.Build
import api.SapiApi
import app.di.module.ParamsBuilder
import app.login.view.LoginResultHandler
import com.google.gson.JsonObject
import features.AppConfigProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.RequestsHelper

/**
 * After a logout on a demo-user flavour: logs this device in again as the demo user (automatic
 * login) on the SAPI server and hands the pairing to the login result handler. A failed request
 * throws.
 */
class SapiLogoutToDemoUseCase(
    private val loginResultHandler: LoginResultHandler,
    private val api: SapiApi,
    private val requestsHelper: RequestsHelper,
    private val flavorConstants: AppConfigProvider
) {

    suspend fun execute(isTablet: Boolean) {
        val json = JsonObject().apply {
            addProperty("autotype", "nl")
            addProperty("app", flavorConstants.getAppsFlyerKey())
            addProperty("serial", requestsHelper.serial())
            addProperty("prettyname", Build.MODEL)
            addProperty("model", "Android " + if (isTablet) "Tablet" else "Phone")
        }
        val pairHash = withContext(Dispatchers.IO) {
            api.login(json.toString(), ParamsBuilder().params).blockingFirst()
        }
        // Pairings made here are handled with 1, as the presenter's own pairing requests.
        loginResultHandler.handleResult(pairHash, 1)
    }
}
