/*
 * Builds and opens a link to the partner app. launchApp checks whether the app is installed and
 * whether the user is logged in. For a logged-in, non-demo user it posts device info and the SSO
 * token to the GetMigrationToken endpoint taken from the provision, then puts the returned token
 * into the logged-user link. Any failure on that path falls back to the link without a token. The
 * link opens when the app is installed; otherwise the store page opens instead.
 */
package app.migration

import android.content.Context
import android.content.Intent
import android.net.Uri

import app.norvator.tv.norvator.model.common.SpecificOwners
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction

import app.di.module.AppPreferences
import app.login2.DeviceInfoProvider
import app.login.di.ProvisionRepository
import app.helpers.CollectionUtils
import app.helpers.JsonMediaType
import app.helpers.isPackageInstalled
import app.ui.navbar.ApiCallWrapper

import com.google.gson.Gson

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import java.io.IOException

/**
 * Opens the partner app with a deeplink (carrying a migration token when the user has a device secret
 * and an unverified e-mail), or its store page when the app is not installed.
 */
class MigrationDeeplinker(private val sharedPrefs: AppPreferences,
                          private val deviceInfoProvider: DeviceInfoProvider,
                          private val provisionRepository: ProvisionRepository,
                          private val okHttpClient: OkHttpClient,
                          private val gson: Gson) {

    /**
     * Posts a LoginRequest as JSON. If there is no provision, no authentication-function map, no
     * GetMigrationToken entry or no endpoint URL, the request is skipped and the ErrorResult at
     * the end is returned.
     */
    private suspend fun fetchMigrationToken(): Result<MigrationResponse> {
        val loginRequest = LoginRequest(deviceInfoProvider.getDeviceInfo(), sharedPrefs.ssoToken)
        provisionRepository.getProvision()?.let { provision ->
            CollectionUtils.authenticationFunctions(provision)?.get(AuthenticationFunction.GetMigrationToken)?.let { endpoint ->
                endpoint.endpoint?.let { url ->
                    val call = okHttpClient.newCall(
                        Request.Builder()
                            .url(url)
                            .post(gson.toJson(loginRequest).toRequestBody(JsonMediaType.get()))
                            .build()
                    )

                    // enqueue runs the call on OkHttp's own threads, and the CompletableDeferred
                    // lets this coroutine suspend until one of the callbacks completes it.
                    return withContext(Dispatchers.IO) {
                        val deferred = CompletableDeferred<Result<MigrationResponse>>()
                        call.enqueue(object : Callback {
                            override fun onResponse(call: Call, response: Response) {
                                // peekBody reads the whole body without consuming it, and use
                                // closes the response afterward. Every "{}" in the text is
                                // replaced by "[]" before parsing. The status code is not checked,
                                // so any body is parsed the same way.
                                response.use { deferred.complete(
                                    response.peekBody(Long.MAX_VALUE)
                                        .string()?.replace("{}", "[]")?.let {
                                            try {
                                                val value = (gson ?: throw IllegalStateException())
                                                    .fromJson(it, MigrationResponse::class.java)
                                                ApiCallWrapper.success(value)
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                ErrorResult(e)
                                            }
                                        }
                                        ?: ApiCallWrapper.mapException(
                                            IllegalStateException("Null response from ${call.request().url}")
                                        )
                                ) }
                            }

                            override fun onFailure(call: Call, e: IOException) {
                                // Transport failures such as timeouts reach here and are mapped
                                // through ApiCallWrapper.
                                deferred.complete(ApiCallWrapper.mapException(e))
                            }
                        })
                        deferred.await()
                    }
                }
            }
        }
        return ErrorResult(IllegalStateException("GetMigrateToken endpoint is unavailable."))
    }

    /**
     * Reuses the partner package's launch intent when one exists, so the link goes to that app.
     * Otherwise a bare browsable VIEW intent lets the system choose a handler. Start failures are
     * printed and swallowed.
     */
    private fun openDeeplink(context: Context, deeplink: String) {
        try {
            var intent = context.packageManager.getLaunchIntentForPackage(SpecificOwners.CANAL_PLUS.packageName)
            if (intent == null) {
                intent = Intent()
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
            }
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(deeplink)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openStorePage(context: Context) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(SpecificOwners.CANAL_PLUS.storeUrl)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun launchApp(context: Context) {

        // The token request below runs before the install check, so it is made even when only the
        // store page opens.
        val isAppInstalled = isPackageInstalled(context)
        val token = sharedPrefs.ssoToken
        // A user counts as logged in only with a stored SSO token and no demo mode. For example, a
        // demo user who has a token still gets the link without a token.
        val isLoggedUser = !(sharedPrefs.isDemoUser || token == null)
        val deepLink = if (isLoggedUser) {
            fetchMigrationToken().data?.migrationToken?.let {
                formatLoggedUserLink(it)
            } ?: DEEPLINK_DEMO_USER // falls back to the link without a token
        } else {
            DEEPLINK_DEMO_USER
        }

        if (isAppInstalled) openDeeplink(context, deepLink)
        else openStorePage(context)
    }

    companion object {
        private const val DEEPLINK_LOGGED_USER =
            "https://links.partner.example/?link=https://play.partner.example/link/?token=%s&apn=com.partner.app&isi=APP_STORE_ID&ibi=com.partner.app"

        private const val DEEPLINK_DEMO_USER =
            "https://links.partner.example/?link=https://play.partner.example/link/?apn=com.partner.app&isi=APP_STORE_ID&ibi=com.partner.app"

        /**
         * Fills the single %s in the logged-user link, so token abc123 appears as token=abc123
         * inside the nested link parameter.
         */
        private fun formatLoggedUserLink(tokenData: String) = String.format(DEEPLINK_LOGGED_USER, tokenData)
    }
}
