/*
 * Drives the sign-in screen in one of two modes, fixed when the view model is built: a SOAP SSO
 * form when the provision supports it, or otherwise a ticket-based flow against the provision's
 * authentication endpoints. Public entry points such as setCurrentFunction, switchAuthFunction,
 * proceedWithInput and resetInput launch coroutines on viewModelScope. Each one looks up the
 * endpoint for an AuthenticationFunction, stores it in endpoint, calls the authenticator and
 * passes the result to handleAuthResponse. That method branches on AuthenticationResult to the
 * form, validation, success, error or fatal handlers, which update the shared ticket, form inputs,
 * proceed response, web-page URL and timer state. An OTP countdown keeps its target time in
 * preferences so it can resume later.
 */
package login

import android.util.Log

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import app.norvator.tv.norvator.model.login.UrlData
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunctionItem
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponse
import app.norvator.tv.norvator.model.tvapi.provision.auth.XmlAuthResponseState
import app.norvator.tv.norvator.model.tvapi_login.action.AuthenticationFinishResult
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult

import app.di.module.AppPreferences
import app.di3.Translator
import app.helpers.buildLoginResponse
import app.helpers.buildSoapAuthRequest
import app.login.di.ProvisionRepository
import app.messagequeue.MessageQueueClient
import app.ui.navbar.BackoffEvent
import features.AppConfigProvider
import zenvoto.ZenvotoHelper
import auth.LogInUseCase
import auth.LogOutUseCase
import auth.M7Authenticator
import auth.Authenticator
import validation.InputValidator

import kotlinx.coroutines.launch
import app.norvator.tv.norvator.model.tvapi.now
import app.norvator.tv.norvator.model.tvapi_login.response.isCorrectResponse
import forgotpassword.ForgotPasswordApi
import forgotpassword.ForgotPasswordRequester
import app.helpers.CollectionUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import app.login2.message
import java.util.concurrent.TimeUnit

import org.apache.commons.text.StringEscapeUtils

class LoginViewModel(
    provisionRepository: ProvisionRepository,
    sharedPrefs: AppPreferences,
    translator: Translator,
    logInUseCase: LogInUseCase,
    authenticator: Authenticator,
    logOutUseCase: LogOutUseCase,
    m7Authenticator: M7Authenticator,
    inputValidator: InputValidator,
    zenvotoHelper: ZenvotoHelper,
    savedStateHandle: SavedStateHandle,
    backoffEvent: BackoffEvent,
    messageQueue: MessageQueueClient,
    flavorConstantsKt: AppConfigProvider,
    private val forgotPasswordUseCase: ForgotPasswordRequester? = null
) : BaseLoginViewModel(inputValidator, savedStateHandle, provisionRepository, logInUseCase, authenticator, logOutUseCase, m7Authenticator, sharedPrefs, translator, zenvotoHelper, backoffEvent, messageQueue, flavorConstantsKt) {

    /**
     * Link type keys passed to fetchLinkUrl: SIGNUP for registration, and RECOVER both for the
     * forgot-password link fetched on Login and for the one opened on Recover.
     */
    companion object {
        private const val SIGNUP: String = "signup"
        private const val RECOVER: String = "forgotPassword"
        private val RESEND_INPUT = "resend" to true
    }

    /**
     * Provision auth entry for the function chosen in SOAP mode. Only setSoapFunction writes it
     * and proceedWithSoapInput reads it, so input sent before any function is set finds no SSO
     * service and sends nothing.
     */
    private var authItem: AuthenticationFunctionItem? = null
    /**
     * Backs currentFunction. The handlers compare it to decide whether a success should return to
     * Login and whether input goes to the forgot-password request.
     */
    private var authenticationFunction: AuthenticationFunction? = null

    /** The provision signs in through a SOAP SSO service (the factory's rule): the SOAP form runs. */
    private val isSoapSso: Boolean = provisionRepository.getProvision()?.let(CollectionUtils::isSupported) == true

    /**
     * Shown when the XML SSO response has no token or is not in the SUCCESS state.
     */
    private suspend fun showSsoFailedError() {
        showMessage("sg.ui.error.sso.failed", "sg.ui.signin.title")
    }

    override val currentFunction: AuthenticationFunction?
        get() = authenticationFunction

    fun setAuthenticationFunction(function: AuthenticationFunction?) {
        authenticationFunction = function
    }

    /**
     * The stored user name, or an empty string when none is saved.
     */
    override val currentField: String
        get() = appPrefs.userName.orEmpty()

    /**
     * Strategy used outside SOAP mode; the SOAP path builds an M7SSOToken in handleSsoXmlResponse
     * instead.
     */
    override fun createSsoStrategy(token: String): SSOTokenStrategy = SSOTokenStrategy.SSOToken(token)

    /**
     * SOAP-mode handling. A null payload or a non-success result goes to handleFailure. After
     * Recover or Register the session is reset and the flow restarts at Login. Otherwise only
     * Proceed is acted on, publishing the response as the form, and any other result is just
     * logged.
     */
    private suspend fun handleSoapAuthResponse(result: Result<AuthenticationResponse>) {
        when (result) {
            is SuccessResult -> {
                val authResponse = result.data
                if (authResponse == null) {
                    handleFailure(result)
                } else if (currentFunction == AuthenticationFunction.Recover || currentFunction == AuthenticationFunction.Register) {
                    authenticator.resetSession()
                    setCurrentFunction(AuthenticationFunction.Login)
                } else {
                    when (authResponse.authenticationResult) {
                        AuthenticationResult.Proceed -> handleAuthResponse(authResponse)
                        else -> Log.e("AUTHENTICATION RESULT", "unsupported AuthenticationResult")
                    }
                }
            }
            else -> handleFailure(result)
        }
    }

    /**
     * Chooses a function in SOAP mode: picks its auth item from the provision, records the
     * function, then runs its link action. When no provision is fetched, the loading indicator is
     * cleared first and the flow then finishes with a generic Error.
     */
    private fun setSoapFunction(function: AuthenticationFunction) {
        viewModelScope.launch {
            var handled = false
            loadingFlow.emit(true)
            fetchProvision()?.let { provision ->
                authItem = CollectionUtils.getAuthFunctions(provision)?.get(function)
                this@LoginViewModel.authenticationFunction = function
                runAuthFunction(function)
                handled = true
            }
            loadingFlow.emit(false)
            if (!handled) {
                handleFinishResult(AuthenticationFinishResult.Error())
            }
        }
    }

    /**
     * Login publishes a form built from the recover link; Recover opens that link; Register opens
     * the signup link and asks for the fragment to close. Any other function does nothing.
     */
    private suspend fun runAuthFunction(function: AuthenticationFunction) {
        when (function) {
            AuthenticationFunction.Login -> fetchForgotPasswordLink()
            AuthenticationFunction.Recover -> openForgotPasswordLink()
            AuthenticationFunction.Register -> openSignupLink()
            else // not supported
            -> Unit
        }
    }

    /**
     * Applies the response's inputs to the validator, exposes the response through
     * _proceedResponse and stores it under key_response in SavedStateHandle, so it can be restored
     * after the process is recreated.
     */
    private fun handleAuthResponse(result: AuthenticationResponse) {
        result.inputs?.let {
            inputValidator.setFormInputs(it)
        }
        _proceedResponse.value = result
        savedStateHandle["key_response"] = result
    }

    /**
     * A missing token or any state other than SUCCESS shows the SSO failure message and returns
     * before loading is shown.
     */
    private suspend fun handleSsoXmlResponse(authResponse: XmlAuthResponse) {
        val token = authResponse.m7sSSOToken
        if (token == null || authResponse.response != XmlAuthResponseState.SUCCESS) {
            showSsoFailedError()
            return
        }

        loadingFlow.emit(true)
        // A null provision passes a null session to finishSsoLogin.
        finishSsoLogin(SSOTokenStrategy.M7SSOToken(token), fetchProvision()?.session)
        loadingFlow.emit(false)
    }

    /**
     * Nothing is sent when the current auth item has no SSO service.
     */
    private fun proceedWithSoapInput() {
        viewModelScope.launch {
            // Send the escaped credentials to the SSO service
            val ssoService = authItem?.ssoService ?: return@launch
            val inputValues = inputValues
            // Missing fields become empty strings. XML 1.1 escaping sends characters such as < and
            // & as entities inside the SOAP request built by buildSoapAuthRequest.
            val username = StringEscapeUtils.escapeXml11(inputValues["username"] ?: "")
            val password = StringEscapeUtils.escapeXml11(inputValues["password"] ?: "")
            val request = authItem.buildSoapAuthRequest(username, password)
            // Only a response whose data is present reaches handleSsoXmlResponse; a failed call
            // ends with no message.
            m7Authenticator.fetchXmlAuthResponse(ssoService, request).getData()?.let {
                handleSsoXmlResponse(it)
            }
        }
    }

    private suspend fun fetchForgotPasswordLink() {
        val url = appPrefs.fetchLinkUrl(translator, RECOVER)
        // The recover URL is wrapped by buildLoginResponse and published as the form, so the Login
        // form carries the forgot-password link.
        handleAuthResponse(buildLoginResponse(url))
    }

    private suspend fun openForgotPasswordLink() = openLink(RECOVER)

    private suspend fun openSignupLink() = openLink(SIGNUP, true)

    /**
     * Emits nothing when no URL is stored for linkType.
     */
    private suspend fun openLink(linkType: String, shouldCloseFragment: Boolean = false) {
        val url = appPrefs.fetchLinkUrl(translator, linkType)
        url?.let {
            _webPageUrl.emit(UrlData(it, shouldCloseFragment))
        }
    }

    /**
     * The alert uses the validation message's label and parameters, or a generic something-wrong
     * label when there is none. Continuing then needs a ticket: with a ticket, it is saved and the
     * validation is emitted. With no ticket or no validation, the flow finishes with an Error that
     * carries the response label.
     */
    private suspend fun handleValidationResponse(
        authenticationResponse: AuthenticationResponse
    ) {
        authenticationResponse.validation?.message()?.let {
            showAlert(it.label, authenticationResponse.statusCode, it.labelParams, authenticationResponse.message)
        } ?: showAlert("sg.ui.error.something.wrong", authenticationResponse.statusCode, message = authenticationResponse.message)
        authenticationResponse.ticket?.let { ticket ->
            this.ticket = ticket
            authenticationResponse.validation?.let { _validation.emit(it) } ?: handleFinishResult(
                AuthenticationFinishResult.Error(authenticationResponse.label)
            )
        } ?: handleFinishResult(AuthenticationFinishResult.Error(authenticationResponse.label))
    }

    /**
     * Proceed handling needs a ticket and finishes with an Error without one. With a ticket, it
     * stores the ticket for the next submit, applies the inputs, and starts the OTP countdown when
     * the response has a timer. It then publishes and saves the response in the same way as the
     * other overload.
     */
    private suspend fun handleFormResponse(authenticationResponse: AuthenticationResponse) {
        authenticationResponse.ticket?.let { ticket ->
            this.ticket = ticket
            authenticationResponse.inputs?.let { formInputs -> inputValidator.setFormInputs(formInputs) }
            authenticationResponse.timer?.let { startCountdown(it.toLong()) }
            _proceedResponse.value = authenticationResponse
            savedStateHandle["key_response"] = authenticationResponse
        } ?: handleFinishResult(AuthenticationFinishResult.Error(authenticationResponse.label))
    }

    private suspend fun emitRedirect(redirect: String) {
        _webPageUrl.emit(UrlData(redirect, false))
    }

    /**
     * The branches are checked in order: a non-blank redirect wins over an account, an account
     * over a token, and so on. For example, a response with both a redirect and an ssoToken only
     * opens the redirect.
     */
    private suspend fun handleSsoResponse(
        authenticationResponse: AuthenticationResponse
    ) {
        val ssoToken = authenticationResponse.ssoToken
        val redirect = authenticationResponse.redirect
        when {
            /** resolve redirect  */
            redirect?.isNotBlank() == true -> {
                emitRedirect(redirect)
            }
            /** response carries an account: show it */
            authenticationResponse.account != null -> {
                _proceedResponse.value = authenticationResponse
            }
            /** SSOToken present: finish login flow */
            ssoToken != null -> {
                loadingFlow.emit(true)
                finishSsoLogin(SSOTokenStrategy.SSOToken(ssoToken), fetchProvision()?.session)
                loadingFlow.emit(false)
            }
            /** after recover, register or signup continue with login */
            currentFunction == AuthenticationFunction.Recover || currentFunction == AuthenticationFunction.Register ||
            currentFunction == AuthenticationFunction.SimpleSignup -> {
                authenticator.resetSession()
                setCurrentFunction(AuthenticationFunction.Login)
            }
            /** logout requested by the response */
            authenticationResponse.shouldLogout == true -> {
                sessionStore.clearSession()
                logOutUseCase.logOut()
                handleFinishResult(AuthenticationFinishResult.LogOut(authenticationResponse.label))
            }
            /** finish with error */
            else -> handleFinishResult(AuthenticationFinishResult.Error(authenticationResponse.label))
        }
    }

    /**
      * True when the last refresh is newer than the window, e.g. seconds = 60 means otpTimeStamp
      * later than now minus 60 000 ms.
      */
    private fun isFetchedWithin(seconds: Long): Boolean = appPrefs.otpTimeStamp > System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(seconds)

    /**
     * Used when an identifier is known. It stores the function's endpoint so later submits go
     * there, then authenticates with the id. When there is no endpoint nothing is sent, but
     * loading is still turned off.
     */
    private suspend fun runAuthentication(function: AuthenticationFunction, id: String) {
        loadingFlow.emit(true)
        CollectionUtils.authenticationFunctions(fetchProvision())?.get(function)?.endpoint?.let { ep ->
            endpoint = ep
            setAuthenticationFunction(function)
            handleAuthResponse(authenticator.authenticate(endpoint, id))
        }
        loadingFlow.emit(false)
    }

    /**
     * Sends the credentials to the endpoint and ticket left by the last function switch or Proceed
     * response.
     */
    private suspend fun submitUserInput(credentials: Map<String, Any?>) {
        loadingFlow.emit(true)
        handleAuthResponse(authenticator.submit(endpoint, ticket, credentials))
        loadingFlow.emit(false)
    }

    /**
     * Only a String username is sent. When the requester is absent or returns null, nothing is
     * handled, and loading is cleared in every case. On success, the callback replaces the SSO
     * handling and shows a message whose action returns to Login.
     */
    private suspend fun requestForgotPassword(credentials: Map<String, Any?>) {
        loadingFlow.emit(true)
        credentials["username"]
            ?.let { it as? String }
            ?.let { data ->
                val response = forgotPasswordUseCase?.forgotPassword(data) ?: return@let
                handleAuthResponse(response) { result ->
                    viewModelScope.launch {
                        showMessage(
                            result.label ?: "sg.ui.sso.success.forgotpassword",
                            null,
                            result.statusCode,
                            result.labelParams,
                            result.message,
                            { setCurrentFunction(AuthenticationFunction.Login) },
                            false
                        )
                    }
                }
            }
        loadingFlow.emit(false)
    }

    /**
     * Runs only when the stored timestamp is later than now minus the window, or when a countdown
     * is already flagged as running; otherwise it shows 0 and stops. For example, with seconds =
     * 60, a stored value of now + 45 000 ms passes the check and counts down from 45.
     */
    private fun startCountdown(seconds: Long): Job {
        val job = viewModelScope.launch {
            if (!isFetchedWithin(seconds) && !appPrefs.otpTimerCounting) {
                _timer.value = 0L
                return@launch
            }
            // A stored non-zero target is reused, so a recreated screen resumes the same deadline;
            // only when nothing is stored is now plus seconds used.
            val targetTime = when {
                appPrefs.otpTimeStamp != 0L -> appPrefs.otpTimeStamp
                else -> now + TimeUnit.SECONDS.toMillis(seconds)
            }
            appPrefs.otpTimeStamp = targetTime
            appPrefs.otpTimerCounting = true
            do {
                val diff = targetTime - now
                // toSeconds truncates, so a diff of 45 900 ms shows 45. Once the diff drops below
                // 1000 ms, t is 0 and the else branch ends the countdown.
                val t = TimeUnit.MILLISECONDS.toSeconds(diff)
                _timer.value = t
                if (t > 0L) {
                    delay(1000)
                } else {
                    // countdown finished: reset stored state and drop the job
                    appPrefs.otpTimerCounting = false
                    appPrefs.otpTimeStamp = 0L
                    timerJob?.cancel()
                    timerJob = null
                    break
                }
            } while (isActive)
        }
        timerJob = job
        return job
    }

    /**
     * In SOAP mode everything goes to handleSoapAuthResponse and customOnSuccess is ignored. On
     * Success, a given customOnSuccess replaces handleSsoResponse: invoke returns Unit, which is
     * non-null, so the elvis falls through only when no callback is given. Results outside the
     * listed cases are ignored.
     */
    override suspend fun handleAuthResponse(
        result: Result<AuthenticationResponse>,
        customOnSuccess: ((AuthenticationResponse) -> Unit)?
    ) {
        if (isSoapSso) return handleSoapAuthResponse(result)
        when (result) {
            is SuccessResult -> {
                val authenticationResponse = result.data ?: return handleFailure(result)
                if (authenticationResponse.authenticationResult?.isCorrectResponse() == true) {
                    timerJob?.cancel() // the countdown is only stopped on a correct response
                }
                when (authenticationResponse.authenticationResult) {
                    AuthenticationResult.Proceed -> handleFormResponse(authenticationResponse)
                    AuthenticationResult.Invalid -> handleValidationResponse(authenticationResponse)
                    AuthenticationResult.Success -> customOnSuccess?.invoke(authenticationResponse) ?: handleSsoResponse(authenticationResponse)
                    AuthenticationResult.Error -> handleErrorResponse(authenticationResponse)
                    AuthenticationResult.Fatal, AuthenticationResult.Failed -> handleFatalResponse(authenticationResponse)
                    else -> {}
                }
            }
            else -> handleFailure(result)
        }
    }

    /**
     * Does nothing in SOAP mode. Otherwise it switches to ForgotPassword's endpoint and sends the
     * current username through ForgotPasswordApi; without that endpoint no request is made.
     */
    override fun resetInput() {
        if (isSoapSso) return // don't do anything
        viewModelScope.launch {
            loadingFlow.emit(true)
            CollectionUtils.authenticationFunctions(fetchProvision())
                ?.get(AuthenticationFunction.ForgotPassword)
                ?.endpoint
                ?.let { ep ->
                    endpoint = ep
                    setAuthenticationFunction(AuthenticationFunction.ForgotPassword)
                    handleAuthResponse(
                        ForgotPasswordApi.requestResult(userInput = inputValues["username"])
                    )
                }
            loadingFlow.emit(false)
        }
    }

    /**
     * Outside SOAP mode the switch needs a provision, an endpoint for the function and session
     * provisionData. If any of these is missing, the generic Error finish is reported after
     * loading clears. The endpoint and function are recorded before authenticating, so the
     * handlers see the new function.
     */
    override fun setCurrentFunction(function: AuthenticationFunction) {
        if (isSoapSso) return setSoapFunction(function)
        var isShownFunction = false
        viewModelScope.launch {
            loadingFlow.emit(true)
            fetchProvision()?.let { provision ->
                CollectionUtils.authenticationFunctions(provision)
                    ?.get(function)
                    ?.endpoint
                    ?.let { ep ->
                        endpoint = ep
                        setAuthenticationFunction(function)
                        provision.session?.provisionData?.let {
                            handleAuthResponse(authenticator.authenticateWithProvision(endpoint, it))
                            isShownFunction = true
                        }
                    }
            }
            loadingFlow.emit(false)
            if (!isShownFunction) {
                handleFinishResult(AuthenticationFinishResult.Error())
            }
        }
    }

    /**
     * A non-null identifier authenticates directly and a null one falls back to
     * setCurrentFunction. runAuthentication returns Unit, so the elvis branch is reached only when
     * the identifier is null.
     */
    override suspend fun switchAuthFunction(
        function: AuthenticationFunction,
        identifier: String?
    ) {
        identifier?.let {
            runAuthentication(function, identifier)
        } ?: setCurrentFunction(function)
    }

    /**
     * The order of checks matters. An active ForgotPassword function always sends the
     * forgot-password request. On a normal proceed, the account-creation case shows the smart card
     * info instead of submitting, and a required registration is tracked before it is submitted. A
     * resend skips both account checks and submits again.
     */
    override fun proceedWithInput(isResendCode: Boolean) {
        if (isSoapSso) return proceedWithSoapInput()
        viewModelScope.launch {
            when {
                currentFunction == AuthenticationFunction.ForgotPassword -> {
                    requestForgotPassword(credentials = inputValues)
                }
                !isResendCode && inputValidator.canCreateAccount() -> _showSmartCardInfo.emit(Unit)
                !isResendCode && inputValidator.isRegistrationRequired() -> {
                    trackEvent("create_account_register")
                    submitUserInput(inputValues)
                }
                else -> submitUserInput(inputValues)
            }
        }
    }

    /**
     * Resetting backoff only re-enables notifications in preferences.
     */
    override fun resetBackoff() {
        appPrefs.setNotificationsEnabled(true)
    }
}
