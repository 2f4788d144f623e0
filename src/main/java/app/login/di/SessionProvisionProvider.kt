package app.login.di

import api.ApiClient
import app.login2.DeviceInfoProvider
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.ui.navbar.PlatformProvider
import app.ui.navbar.SystemPropertiesMerger
import com.google.gson.Gson
import di.MigrateLoginUseCase
import features.AppConfigProvider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Fetches the provision of this brand, platform and language from the TV API and keeps the last
 * one, which the session login sends back as its provision data.
 */
class SessionProvisionProvider(
    private val api: ApiClient,
    private val platformProvider: PlatformProvider,
    private val deviceInfoProvider: DeviceInfoProvider,
    private val flavorConstants: AppConfigProvider,
    private val systemPropertiesMerger: SystemPropertiesMerger,
    private val migrateLoginUseCase: MigrateLoginUseCase,
    private val gson: Gson,
    private val featureLevel: Int
) {

    @Volatile
    private var provision: Provision? = null
    private val mutex = Mutex()

    /** The provision fetched last, or null before the first fetch and after [reset]. */
    fun getProvision(): Provision? = provision

    /** The kept provision, fetched first when there is none; null when the fetch fails. */
    suspend fun loadProvision(): Provision? = provision ?: fetchProvision()

    /** Fetches the provision again, so the provision data is a new one; null when that fails. */
    suspend fun fetchProvision(): Provision? = mutex.withLock {
        try {
            api.provision(flavorConstants.getAppsFlyerKey(), platformProvider.getPlatform(), deviceInfoProvider.getDeviceInfo().language)
                .also { provision = it; systemPropertiesMerger.merge(it) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun reset() {
        provision = null
    }
}
