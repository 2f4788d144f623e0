package app.norvator.tv.norvator.model.tvapi.provision

import com.google.gson.annotations.SerializedName

/** The body of the TV API session login. Tokens not used by a login stay null. */
data class LoginParameters(
    @SerializedName("deviceType") val deviceType: String?,
    @SerializedName("deviceModel") val deviceModel: String?,
    @SerializedName("deviceFirmware") val deviceFirmware: String?,
    @SerializedName("deviceSerial") val deviceSerial: String?,
    @SerializedName("deviceOem") val deviceOem: String?,
    @SerializedName("deviceMac") val deviceMac: String?,
    @SerializedName("osVersion") val osVersion: String?,
    @SerializedName("appVersion") val appVersion: String?,
    @SerializedName("devicePrettyName") val devicePrettyName: String?,
    @SerializedName("deviceIp") val deviceIp: String?,
    @SerializedName("existingSession") val existingSession: String?,
    @SerializedName("username") val username: String?,
    @SerializedName("password") val password: String?,
    @SerializedName("pin") val pin: String?,
    @SerializedName("sapiToken") val sapiToken: String?,
    @SerializedName("ssoToken") val ssoToken: String?,
    @SerializedName("m7ssoToken") val m7ssoToken: String?,
    @SerializedName("voucher") val voucher: String?,
    @SerializedName("refreshToken") val refreshToken: String?,
    @SerializedName("removeDevice") val removeDevice: String?,
    @SerializedName("oldToken") val oldToken: String?,
    @SerializedName("brand") val brand: String?,
    @SerializedName("platform") val platform: String?,
    @SerializedName("provisionData") val provisionData: String?,
    @SerializedName("featureLevel") val featureLevel: Int,
    @SerializedName("osLang") val osLang: String?,
    @SerializedName("ssoRefresh") val ssoRefresh: Boolean,
)
