package di

import app.helpers.CollectionUtils
import app.login.di.ProvisionRepository
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.provision.Provision

/**
 * Which API the user signs in through: the TV API when the provision offers authentication
 * functions, else the SAPI (pairing, user name and password, SMS, SSO).
 */
class AuthenticationApiProvider(private val provisionRepository: ProvisionRepository) {

    /** Fetches the provision; null when there is none, so the caller can offer a retry. */
    suspend fun getAuthenticationApi(): AuthenticationApi? = provisionRepository.fetchProvision()?.let(::apiOf)

    /** From the provision, fetched when none is kept. */
    suspend fun fetch(): AuthenticationApi = apiOf(provisionRepository.fetch())

    private fun apiOf(provision: Provision): AuthenticationApi =
        if (CollectionUtils.getAuthenticationFunctions(provision).isNullOrEmpty()) AuthenticationApi.SAPI else AuthenticationApi.TVAPI
}
