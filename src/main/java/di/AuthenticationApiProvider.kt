package di

import app.login.di.ProvisionRepository
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.provision.Provision

/**
 * Which sign-in API the provision calls for: a provision that lists authenticators signs in
 * through the TV API, one without any leaves sign-in to the legacy SAPI.
 */
class AuthenticationApiProvider(private val provisionRepository: ProvisionRepository) {

    /** By a freshly fetched provision; null when none could be fetched. */
    suspend fun getAuthenticationApi(): AuthenticationApi? = provisionRepository.fetchProvision()?.let(::apiOf)

    /** By the kept provision, fetched when there is none (throws when it cannot be had). */
    suspend fun fetch(): AuthenticationApi = apiOf(provisionRepository.fetch())

    private fun apiOf(provision: Provision): AuthenticationApi =
        if (provision.authenticators.isNullOrEmpty()) AuthenticationApi.SAPI else AuthenticationApi.TVAPI
}
