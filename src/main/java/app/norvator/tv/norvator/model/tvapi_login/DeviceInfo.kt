package app.norvator.tv.norvator.model.tvapi_login

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Who is asking: the app and the device, as the authentication endpoints want it. */
data class DeviceInfo(
    @SerializedName("appVersion") val appVersion: String?,
    @SerializedName("appBuild") val appBuild: String?,
    @SerializedName("deviceModel") val deviceModel: String?,
    @SerializedName("deviceOem") val deviceOem: String?,
    @SerializedName("playerVersion") val playerVersion: String?,
    @SerializedName("osVersion") val osVersion: String?,
    @SerializedName("language") val language: String?,
    @SerializedName("devicePrettyName") val devicePrettyName: String?,
    @SerializedName("platform") val platform: String?,
    @SerializedName("brand") val brand: String?,
    @SerializedName("userSegment") val userSegment: String?,
    @SerializedName("authToken") val authToken: String?,
    @SerializedName("deviceSerial") val deviceSerial: String? = null,
    @SerializedName("deviceType") val deviceType: String? = null,
) : Serializable
