/*
 * Gson request body that confirms pairing with a brand, an SSO token and a PIN, any of which may
 * be null.
 */
package app.norvator.tv.norvator.model.login.revers_pairing_tvapi

import com.google.gson.annotations.SerializedName

data class ReversePairingConfirmTVAPIParams(
    @SerializedName("brand")
    val brand: String?,

    @SerializedName("ssoToken")
    val ssoToken: String?,

    @SerializedName("pin")
    val pin : String?,
)
