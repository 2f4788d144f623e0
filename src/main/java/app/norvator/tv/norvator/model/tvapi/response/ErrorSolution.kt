package app.norvator.tv.norvator.model.tvapi.response

import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.UpsellParams
import com.google.gson.annotations.SerializedName

/**
 * What the user can do about an error: remove one of the listed devices, or buy one of the
 * products the upsell offers.
 */
data class ErrorSolution(
    @SerializedName("deviceList") val deviceList: List<DeviceEntry>? = null,
    @SerializedName("upsell") val upsell: UpsellParams? = null,
    @SerializedName("products") val products: List<String>? = null,
)
