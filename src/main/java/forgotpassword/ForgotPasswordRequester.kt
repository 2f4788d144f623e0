/*
 * Sends a forgot-password request for an email address and returns the parsed response wrapped in
 * a Result. It finds the ForgotPassword endpoint in the current provision, builds a JSON body from
 * device info and the address, and posts it through OkHttp, with getResult turning the call into a
 * Result.
 */
package forgotpassword

import app.helpers.CollectionUtils
import app.helpers.JsonMediaType

import app.login.di.ProvisionRepository

import app.login2.DeviceInfoProvider

import login.getResult
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.forgot_password.ForgotPasswordRequest
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse

import com.google.gson.Gson

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ForgotPasswordRequester(
    private val deviceInfoProvider: DeviceInfoProvider,
    private val provisionRepository: ProvisionRepository,
    private val okHttpClient: OkHttpClient,
    private val gson: Gson
) {
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun forgotPassword(emailAddress: String): Result<AuthenticationResponse> {
        // A null anywhere along the chain yields an ErrorResult and no network call is made. That
        // covers no provision, no ForgotPassword function, or a function without an endpoint.
        val endpoint = provisionRepository.getProvision()
            ?.let { CollectionUtils.getAuthenticationFunctions(it) }
            ?.get(AuthenticationFunction.ForgotPassword)
            ?.endpoint
            ?: return ErrorResult(IllegalStateException("forgotPassword endpoint is unavailable."))
        val forgotPasswordRequest = ForgotPasswordRequest(
            deviceInfoProvider.getDeviceInfo(),
            emailAddress
        )
        val httpRequest = Request.Builder()
            .url(endpoint)
            .post(gson.toJson(forgotPasswordRequest).toRequestBody(JsonMediaType.get()))
            .build()
        return okHttpClient.newCall(httpRequest).getResult(gson)
    }
}
