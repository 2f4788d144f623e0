/*
 * Gson request body that sends a pairing token for a status check.
 */
package app.norvator.tv.norvator.model.login.revers_pairing_tvapi

import com.google.gson.annotations.SerializedName

data class ReversePairingCheckRequest(

    @SerializedName("pairingToken")
    val pairingToken: String
)
