/*
 * Posts a prebuilt SOAP body as UTF-8 XML to the SSO service URL it is given, and returns the
 * answer as a Result.
 */
package auth

import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import login.getResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Posts a SOAP sign-in to the provisioned SSO service and reads its answer. */
class M7Authenticator(private val okHttpClient: OkHttpClient) {

    suspend fun fetchXmlAuthResponse(ssoService: String, soapRequest: String): Result<XmlAuthResponse> {
        val request = Request.Builder()
            .url(ssoService)
            .post(soapRequest.toRequestBody(SOAP_MEDIA_TYPE))
            .build()
        // getResult is given null instead of the Gson instance the JSON authenticator passes, so
        // reading the XML answer is left entirely to it.
        return okHttpClient.newCall(request).getResult(null)
    }

    private companion object {
        val SOAP_MEDIA_TYPE = "text/xml; charset=utf-8".toMediaType()
    }
}
