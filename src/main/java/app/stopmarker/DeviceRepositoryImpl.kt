/*
 * Serves the account's device list from the web API, keeping it in an expiring cache that lasts
 * for the preference timeout. A successful removal trims the cache locally, and the cache registry
 * can expire it through clear. When logged out, calls answer with empty or null results and send
 * no request.
 */
package app.stopmarker

import app.di.module.AppPreferences
import app.di3.PermissionManager
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.DeviceUpdateRequest
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getData
import app.ui.navbar.ApiCallWrapper
import cache.CacheRegistry
import network.WebRequest

class DeviceRepositoryImpl(
    private val webRequest: WebRequest,
    private val permissionManager: PermissionManager,
    private val sharedPrefs: AppPreferences,
    cacheCleaner: CacheRegistry
) : DeviceRepository {

    private var cache: Expirable<List<DeviceEntry>> = Expirable()

    init {
        // Hands clear to the registry under the Devices type, so a registry-driven clear forces
        // the next getDevices to fetch again.
        cacheCleaner.register(CacheType.Devices, ::clear)
    }

    override suspend fun getDevices(): Result<List<DeviceEntry>> {
        // A still-valid cached list is returned before the login check, so no request is made
        // while it lasts.
        cache.value?.let { ApiCallWrapper.success(it) }?.let { return it }

        if (!permissionManager.isLoggedIn()) return SuccessResult(emptyList())

        // Only a result that carries data replaces the cache, so a failed fetch leaves the earlier
        // cache as it was.
        return ApiCallWrapper.safeApiCall { webRequest.api().getDeviceList().devices }
            .also { result -> result.getData()?.let { cache = it.expireIn(sharedPrefs.cacheTimeout()) } }
    }

    override suspend fun getCurrentDeviceId(): Result<String?> =
        if (!permissionManager.isLoggedIn()) SuccessResult(null)
        else ApiCallWrapper.safeApiCall { webRequest.api().getDeviceList().currentDeviceId }

    override suspend fun removeDeviceEntry(device: DeviceEntry) = removeDeviceAndReload(device.id)

    override suspend fun removeDevice(device: String): Result<Any> {
        if (!permissionManager.isLoggedIn()) return ErrorResult(Throwable("User is not logged in! Cannot logout"))

        // When the update call yields data, the removed id is filtered out of the cached list
        // instead of fetching the list again.
        return ApiCallWrapper.safeApiCall {
            webRequest.api().updateDevices(request = DeviceUpdateRequest(listOf(device)))
        }.also { result ->
            result.getData()?.let { cache = cache.mutate { devices -> devices.filterNot { it.id == device } } }
        }
    }

    override suspend fun removeDeviceAndReload(device: String): List<DeviceEntry> {
        if (!permissionManager.isLoggedIn()) return emptyList()
        // The removal result is not checked, and the reload below serves the trimmed cache while
        // it is valid, otherwise it fetches again.
        removeDevice(device)
        return getDevices().getData() ?: emptyList()
    }

    /**
     * Expires the list so the next getDevices call fetches again.
     */
    fun clear() {
        cache.expireNow()
    }
}
