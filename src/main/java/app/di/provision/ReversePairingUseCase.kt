package app.di.provision

import app.di.module.AppPreferences
import app.login.di.SessionProvisionProvider
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.norvator.tv.norvator.model.login.revers_pairing_tvapi.ReversePairingConfirmTVAPIParams
import app.norvator.tv.norvator.model.login.revers_pairing_tvapi.ReversePairingConfirmTVAPIResponse
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import login.getResult
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Confirms, from this signed-in device, the code a TV shows for reverse pairing. The confirm
 * endpoint sits beside the provision's ReversePairingRequest endpoint.
 */
class ReversePairingUseCase(
    private val provision: SessionProvisionProvider,
    private val okHttpClient: OkHttpClient,
    private val sharedPrefs: AppPreferences,
    private val gson: Gson,
    private val userDataProvider: UserDataProvider
) {

    /** What the TV shows (or its QR code holds): the code itself, or JSON with the code as text. */
    data class ReversePairingData(
        @SerializedName("text") val text: String?
    )

    /** The answer, or null when the provision has no reverse pairing (the caller then uses the TV API). */
    suspend fun confirm(data: String): Result<ReversePairingConfirmTVAPIResponse>? {
        val current = provision.getProvision() ?: return null
        val url = current.authenticators
            ?.firstNotNullOfOrNull { it.authenticationFunctions?.get(AuthenticationFunction.ReversePairingRequest)?.endpoint }
            ?.toHttpUrlOrNull()
            ?.resolve(CONFIRM)
            ?: return null
        val params = ReversePairingConfirmTVAPIParams(current.session?.brand, sharedPrefs.ssoToken, pairingCode(data))
        val request = Request.Builder()
            .url(url)
            .post(gson.toJson(params).toRequestBody(JSON))
            .build()
        return okHttpClient.newCall(request).getResult(gson)
    }

    private fun pairingCode(data: String): String = try {
        gson.fromJson(data, ReversePairingData::class.java)?.text ?: data
    } catch (e: Exception) {
        data
    }

    private companion object {
        const val CONFIRM = "confirm"
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
