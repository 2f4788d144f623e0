/*
 * Gson-mapped reply to a pairing status check, saying whether pairing is done and carrying
 * optional ssoToken, userCode, label and nextInterval values.
 */
package app.norvator.tv.norvator.model.login.revers_pairing_tvapi

import com.google.gson.annotations.SerializedName

data class ReversePairingCheckResponse(
 @SerializedName("result")
    var result: String,
    @SerializedName("Message")
    var message: String?,
    @SerializedName("userCode")
    var userCode: String?,
    @SerializedName("label")
    var label: String?,
    @SerializedName("paired")
    var paired: Boolean,
    @SerializedName("ssoToken")
    var ssoToken: String?,
    @SerializedName("nextInterval")
    var nextInterval: Int?,
    @SerializedName("pairingToken")
    var pairingToken: String?
)
