/*
 * Decides whether the SSO authenticator in the current provision offers the Account authentication
 * function, and hides the account and unsubscribe link URLs from preferences when it does. Each
 * call reads the provision again from the repository, so nothing is cached between calls.
 */
package account

import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import com.google.gson.Gson
import okhttp3.OkHttpClient
import app.di.module.AppPreferences
import extensions.getSsoAuthenticator
import app.login.di.ProvisionRepository
import app.di3.Translator
import login.fetchLinkUrl

class AccountStatusChecker(
    private val gson: Gson,
    private val provisionRepository: ProvisionRepository,
    private val sharedPrefs: AppPreferences,
    private val translator: Translator,
    private val okHttpClient: OkHttpClient
) {

    /**
     * Null when account authentication exists; otherwise the link stored under the "myAccount"
     * key.
     */
    suspend fun getMyAccount(): String? =
        if (hasAccountAuthentication()) null
        else sharedPrefs.fetchLinkUrl(
            translator,
            "myAccount"
        )

    suspend fun getUnsubscribe(): String? =
        if (hasAccountAuthentication()) null
        else sharedPrefs.fetchLinkUrl(
            translator,
            "unsubscribe"
        )

    suspend fun isAccountAuthenticated(): Boolean = hasAccountAuthentication()

    private suspend fun hasAccountAuthentication(): Boolean {
        val provision = provisionRepository.getProvision()
        val authenticator = provision?.let { getSsoAuthenticator(it) }
        // False if the provision, its SSO authenticator or that authenticator's function map is
        // missing.
        return provision != null &&
                authenticator != null &&
                authenticator.authenticationFunctions?.let {
                    it.containsKey(AuthenticationFunction.Account)
                } ?: false
    }
}
