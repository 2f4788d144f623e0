/*
 * Runs a reverse-pairing login: it posts device info to a provisioned endpoint, shows the returned
 * code, then polls a check endpoint with the token and interval the server hands back until the
 * pairing yields an SSO token for the login use case. Progress reaches observers through three
 * state flows: the code to display (null means none), a progress flag and a success flag. At most
 * one pairing job runs at a time, since startPairing cancels the previous one. Network calls go
 * through Call.getResult, which turns OkHttp's callback into a suspend call and parses the body by
 * the requested type.
 */
package login

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.navbar.ApiCallWrapper
import app.norvator.tv.norvator.model.login.revers_pairing_tvapi.ReversePairingCheckRequest
import app.norvator.tv.norvator.model.login.revers_pairing_tvapi.ReversePairingCheckResponse
import app.norvator.tv.norvator.model.login.revers_pairing_tvapi.ReversePairingRequest
import app.norvator.tv.norvator.model.login.revers_pairing_tvapi.ReversePairingResponse
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import com.google.gson.Gson
import app.login2.DeviceInfoProvider
import app.helpers.CollectionUtils
import app.helpers.JsonMediaType
import app.helpers.XmlAuthParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import app.di.provision.ReversePairingUseCase
import app.login.di.ProvisionRepository
import app.di3.Translator
import auth.LogInUseCase
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.concurrent.TimeUnit

class ReversePairingViewModel(
    private val deviceInfoProvider: DeviceInfoProvider,
    private val provisionRepository: ProvisionRepository,
    private val logInUseCase: LogInUseCase,
    private val okHttpClient: OkHttpClient,
    private val gson: Gson,
    val translator: Translator
) : ViewModel() {

    /**
     * The pairing coroutine, replaced on each start and cancelled on restart or cancelPairing.
     */
    private var job: Job? = null

    /**
     * Set back to null on every failed request or failed check.
     */
    private val _code = MutableStateFlow<String?>(null)
    val code: Flow<String?> = _code

    private val _progressbar = MutableStateFlow(false)
    val progressbar: Flow<Boolean> = _progressbar

    private val _finishWithSuccess = MutableStateFlow(false)
    val finishWithSuccess: Flow<Boolean> = _finishWithSuccess

    private fun clearCode() {
        _code.value = null
    }

    /**
     * Returns an ErrorResult without any network call when there is no provision or no
     * ReversePairingRequest function in it.
     */
    private suspend fun requestReversePairing(): Result<ReversePairingResponse> {
        val reversePairingEndpoint =
            provisionRepository.getProvision()?.let(CollectionUtils::getAuthFunctions)
                ?.get(AuthenticationFunction.ReversePairingRequest)?.endpoint
                ?: return ErrorResult(IllegalStateException("ReversePairing endpoint is unavailable."))

        val request = ReversePairingRequest(deviceInfoProvider.getDeviceInfo())

        return okHttpClient
            .newCall(
                Request.Builder()
                    .url(reversePairingEndpoint)
                    .post(gson.toJson(request).toRequestBody(JsonMediaType.get()))
                    .build()
            )
            .getResult<ReversePairingResponse>(gson)
    }

    /**
     * Same lookup as requestReversePairing, but for the ReversePairingCheck function; both
     * failures carry the same message.
     */
    private suspend fun checkPairing(pairingToken: String): Result<ReversePairingCheckResponse> {
        val reversePairingCheckEndpoint =
            provisionRepository.getProvision()?.let(CollectionUtils::getAuthFunctions)
                ?.get(AuthenticationFunction.ReversePairingCheck)?.endpoint
                ?: return ErrorResult(IllegalStateException("ReversePairing endpoint is unavailable."))

        val requestPayload = ReversePairingCheckRequest(pairingToken)

        return okHttpClient
            .newCall(
                Request.Builder()
                    .url(reversePairingCheckEndpoint)
                    .post(gson.toJson(requestPayload).toRequestBody(JsonMediaType.get()))
                    .build()
            )
            .getResult<ReversePairingCheckResponse>(gson)
    }

    private suspend fun loginWithSsoToken(newSSOToken: String?) {
        _progressbar.emit(true)
        // Progress is raised before the null check; callers in this class pass only a non-blank
        // token.
        val token = newSSOToken ?: return

        when (val result = logInUseCase.login(
            SSOTokenStrategy.SSOToken(token),
            provisionRepository.getProvision()?.session,
        )) {
            is SuccessResult -> {
                // Progress is not lowered on success; completion is signalled only through
                // finishWithSuccess.
                _finishWithSuccess.emit(true)
            }

            else -> {
                // hide progress bar
                _progressbar.emit(false)
                clearCode()
            }
        }
    }

    /**
     * One polling round: wait, check once, then either log in, stop, or recurse with the interval
     * and token from this response, which may differ from the previous ones.
     */
    private suspend fun pollUntilPaired(delayInMillis: Long, pairingToken: String?) {
        delay(delayInMillis)
        if (pairingToken == null) return clearCode()
        val pairingCheckData = checkPairing(pairingToken).getData()
        val nextInterval = pairingCheckData?.nextInterval
        val nextPairingToken = pairingCheckData?.pairingToken
        // A failed call or any result other than exactly "success" clears the code and ends
        // polling.
        if (pairingCheckData == null || pairingCheckData.result != SUCCESS) return clearCode()
        val ssoToken = pairingCheckData.ssoToken
        // A paired response without a usable token falls through and keeps polling when a next
        // interval and token are present.
        if (pairingCheckData.paired && !ssoToken.isNullOrBlank()) {
            return loginWithSsoToken(ssoToken)
        }
        // Missing next values end polling quietly and leave the code shown.
        if (nextInterval == null || nextPairingToken == null) return
        pollUntilPaired(TimeUnit.SECONDS.toMillis(nextInterval.toLong()), nextPairingToken)
    }

    /**
     * The text may itself be JSON holding ReversePairingData; its inner text is used when present,
     * otherwise the raw string.
     */
    private fun unwrapPairingData(pairingData: String?): String? {
        return try {
            gson.fromJson(pairingData, ReversePairingUseCase.ReversePairingData::class.java)
                .text ?: pairingData
        } catch (e: Exception) {
            e.printStackTrace()
            pairingData
        }
    }

    fun startPairing() {
        job?.cancel()
        // viewModelScope also cancels this job when the ViewModel is cleared.
        job = viewModelScope.launch {
            val reverPairingData = requestReversePairing().getData()
            // Emitted even when the request failed, in which case the code becomes null.
            _code.emit(unwrapPairingData(reverPairingData?.text))
            val nextInterval = reverPairingData?.nextInterval
            val pairingToken = reverPairingData?.pairingToken
            if (nextInterval != null && pairingToken != null) {
                // Interval arrives in seconds; for example 3 becomes a 3000 ms delay before the
                // first check.
                pollUntilPaired(TimeUnit.SECONDS.toMillis(nextInterval.toInt().toLong()), pairingToken)
            } else {
                clearCode()
            }
        }
    }

    /**
     * Only stops the job; the code and progress flags keep their last values.
     */
    fun cancelPairing() {
        job?.cancel()
    }

    companion object {
        private const val SUCCESS = "success"
    }
}

// Enqueues the call on the IO dispatcher and converts the response body into a Result of the requested type.
suspend inline fun <reified T : Any> Call.getResult(gson: Gson?): Result<T> =
    withContext(Dispatchers.IO) {
        // Completed from OkHttp's callback thread; await suspends the caller until one of the two
        // callbacks fires.
        val deferred = CompletableDeferred<Result<T>>()
        enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // empty objects are read as empty arrays
                val body = response.use { it.peekBody(Long.MAX_VALUE).string() }?.replace("{}", "[]")
                val result: Result<T> = if (body == null) {
                    ApiCallWrapper.error(IllegalStateException("Null response from ${call.request().url}"))
                } else {
                    try {
                        // The reified type picks the parser: numbers, booleans, strings, JSON, XML
                        // and URIs are handled directly, everything else goes to Gson, which must
                        // then be non-null.
                        val data: Any? = when (T::class) {
                            Int::class -> body.toInt()
                            Long::class -> body.toLong()
                            Boolean::class -> body.toBoolean()
                            String::class -> body
                            JSONObject::class -> JSONObject(body)
                            XmlAuthResponse::class -> XmlAuthParser.parse(body)
                            Uri::class -> Uri.parse(body)
                            else -> (gson ?: throw IllegalStateException()).fromJson(body, T::class.java)
                        }
                        (data as? Result<T>) ?: (ApiCallWrapper.success(data) as Result<T>)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Parse errors, including bad number strings, become an ErrorResult; the
                        // HTTP status is not examined, so any body is parsed the same way.
                        ErrorResult(e)
                    }
                }
                deferred.complete(result)
            }

            override fun onFailure(call: Call, e: IOException) {
                // Transport failures such as timeouts or lost connections end up here.
                deferred.complete(ApiCallWrapper.error(e))
            }
        })
        deferred.await()
    }
