/*
 * Request body that pairs a DeviceInfo with an email address, serialized by Gson under those keys.
 */
package app.norvator.tv.norvator.model.tvapi_login.forgot_password

import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo
import com.google.gson.annotations.SerializedName

data class ForgotPasswordRequest(
    @SerializedName("deviceInfo") val deviceInfo: DeviceInfo,
    @SerializedName("email") val email: String,
)
