/*
 * Gson-mapped reply to the start of reverse pairing, carrying the pairingToken that
 * ReversePairingCheckRequest sends, display text and an optional nextInterval.
 */
package app.norvator.tv.norvator.model.login.revers_pairing_tvapi

import com.google.gson.annotations.SerializedName

data class ReversePairingResponse(
    @SerializedName("result")
    var result: String,
    @SerializedName("Message")
    var message: String?,
    @SerializedName("label")
    var label: String?,
   @SerializedName("pairingToken")
    var pairingToken: String?,
    @SerializedName("text")
    var text: String?,
   @SerializedName("nextInterval")
    var nextInterval: Int?
)
