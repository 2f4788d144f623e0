/*
 * Gson request body that starts reverse pairing by sending the device's DeviceInfo under the
 * deviceInfo key.
 */
package app.norvator.tv.norvator.model.login.revers_pairing_tvapi

import app.norvator.tv.norvator.model.tvapi_login.DeviceInfo
import com.google.gson.annotations.SerializedName

data class ReversePairingRequest(
    @SerializedName("deviceInfo")
    val deviceInfo: DeviceInfo
)
