package packages

import api.ApiService
import app.norvator.tv.norvator.model.packages.PackageData
import app.norvator.tv.norvator.model.tvapi.Result
import app.ui.navbar.ApiCallWrapper
import com.google.gson.annotations.SerializedName

/** The packages on sale (GET `packages` of the TV API). */
data class PackagesResponse(@SerializedName("packages") val packages: List<PackageData>? = null) {
    /** The packages with their service plans. */
    val packagesData: PackagesResponse
        get() = this
}

/** Fetches the packages the user can buy, with their service plans. */
class PackagesManager(private val api: ApiService) {

    suspend fun getPackages(): Result<PackagesResponse> = ApiCallWrapper.safeApiCall { api.packages() }
}
