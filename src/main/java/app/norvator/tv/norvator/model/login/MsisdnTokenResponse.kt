package app.norvator.tv.norvator.model.login

import com.google.gson.annotations.SerializedName

/** The token the operator gives for the phone number of the mobile connection. */
data class MsisdnTokenResponse(@SerializedName("msisdnToken") val msisdnToken: String? = null)
