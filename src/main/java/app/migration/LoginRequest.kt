package app.migration

import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo

import com.google.gson.annotations.SerializedName

/**
 * Used to send request to [AuthenticationFunction.GetMigrationToken]
 */
class LoginRequest(
    @SerializedName("deviceInfo")
    private val deviceInfo: DeviceInfo,
    @SerializedName("ssoToken")
    private val ssoToken: String?
)
