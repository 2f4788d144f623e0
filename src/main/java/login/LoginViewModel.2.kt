package login

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.login.UrlData
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.now
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.model.tvapi_login.action.AuthenticationFinishResult
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResult
import app.norvator.tv.norvator.model.tvapi_login.response.isCorrectResponse
import auth.Authenticator
import auth.LogInUseCase
import auth.LogOutUseCase
import auth.M7Authenticator
import app.ui.navbar.BackoffEvent
import features.AppConfigProvider
import zenvoto.ZenvotoHelper
import forgotpassword.ForgotPasswordApi
import forgotpassword.ForgotPasswordRequester
import app.helpers.CollectionUtils
import validation.InputValidator
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.messagequeue.MessageQueueClient
import app.di.module.AppPreferences
import app.login.di.ProvisionRepository
import app.di3.Translator
import validation.validationMessage
import java.util.concurrent.TimeUnit

class LoginViewModel(
  provisionRepository: ProvisionRepository,
  private val sharedPrefs: AppPreferences,
  translator: Translator,
  logInUseCase: LogInUseCase,
  authenticator: Authenticator,
  logOutUseCase: LogOutUseCase,
  m7Authenticator: M7Authenticator,
  inputValidator: InputValidator,
  zenvotoHelper: ZenvotoHelper,
  handle: SavedStateHandle,
  backoffEvent: BackoffEvent,
  messageQueue: MessageQueueClient,
  flavorConstantsKt: AppConfigProvider,
  private val forgotPasswordUseCase: ForgotPasswordRequester
) : BaseLoginViewModel(
  inputValidator,
  handle,
  provisionRepository,
  logInUseCase,
  authenticator,
  logOutUseCase,
  m7Authenticator,
  sharedPrefs,
  translator,
  zenvotoHelper,
  backoffEvent,
  messageQueue,
  flavorConstantsKt
) {

  private var authenticationFunction: AuthenticationFunction? = null

  companion object {
    private val RESEND_INPUT = "resend" to true
  }

  override fun getCurrentFunction(): AuthenticationFunction? {
    return authenticationFunction
  }

  fun setAuthenticationFunction(function: AuthenticationFunction?) {
    authenticationFunction = function
  }

  override fun getCurrentField(): String = sharedPrefs.userName

  override fun createSsoStrategy(token: String): SSOTokenStrategy = SSOTokenStrategy.SSOToken(token)
  private suspend fun handleValidationResponse(
    authenticationResponse: AuthenticationResponse
  ) {
    // An alert is always shown, with the generic label when no validation message can be built,
    // before the ticket is checked.
    authenticationResponse.validation?.validationMessage()?.let {
      showAlert(it.label, it.statusCode, it.labelParams, authenticationResponse.message)
    } ?: showAlert("sg.ui.error.something.wrong", authenticationResponse.statusCode, message = authenticationResponse.message)
    authenticationResponse.ticket?.let { ticket ->
      setTicket(ticket)
      // Without a validation object or a ticket, the flow finishes with an error after the alert.
      authenticationResponse.validation?.let { mutableValidation.emit(it) } ?: handleFinishResult(
        AuthenticationFinishResult.Error(authenticationResponse.label)
      )
    } ?: handleFinishResult(AuthenticationFinishResult.Error(authenticationResponse.label))
  }

  private suspend fun handleFormResponse(authenticationResponse: AuthenticationResponse) {
    // A response with no ticket cannot be continued, so it ends the flow with an error.
    authenticationResponse.ticket?.let { ticket ->
      setTicket(ticket)
      authenticationResponse.formInputs?.let { formInputs -> inputValidator.setFormInputs(formInputs) }
      authenticationResponse.timer?.let { startCountdown(it.toLong()) }
      mutableProceedResponse.value = authenticationResponse
      // Kept in SavedStateHandle so the current form can be restored after the process is
      // recreated.
      savedStateHandle["key_response"] = authenticationResponse
    } ?: handleFinishResult(AuthenticationFinishResult.Error(authenticationResponse.label))
  }

  private suspend fun emitRedirect(redirect: String) {
    mutableWebPageUrl.emit(UrlData(redirect, false))
  }

  private suspend fun handleSsoResponse(
    authenticationResponse: AuthenticationResponse
  ) {
    val ssoToken = authenticationResponse.ssoToken
    val redirect = authenticationResponse.redirect
    // Branch order matters: a non-blank redirect wins over an account, an account over an SSO
    // token, and a token over the function-based fallbacks.
    when {
      /** resolve redirect  */
      redirect?.isNotBlank() == true -> {
        emitRedirect(redirect)
      }
      /** response carries an account: show it */
      authenticationResponse.account != null -> {
        mutableProceedResponse.value = authenticationResponse
      }
      /** SSOToken present: finish login flow */
      ssoToken != null -> {
        loadingFlow.emit(true)
        finishSsoLogin(SSOTokenStrategy.SSOToken(ssoToken), fetchProvision()?.session)
        loadingFlow.emit(false)
      }
      /** after recover, register or signup continue with login */
      getCurrentFunction() == AuthenticationFunction.Recover || getCurrentFunction() == AuthenticationFunction.Register ||
      getCurrentFunction() == AuthenticationFunction.SimpleSignup -> {
        authenticator.resetSession()
        setCurrentFunction(AuthenticationFunction.Login)
      }
      /** logout requested by the response */
      authenticationResponse.shouldLogout -> {
        sessionStore.clearSession()
        logOutUseCase.logOut()
        handleFinishResult(AuthenticationFinishResult.LogOut(authenticationResponse.label))
      }
      /** finish with error */
      else -> handleFinishResult(AuthenticationFinishResult.Error(authenticationResponse.label))
    }
  }

  /**
   * True when the last refresh is newer than the window, e.g. seconds = 60 means lastRefreshTime
   * later than now minus 60 000 ms.
   */
  private fun isFetchedWithin(seconds: Long): Boolean = appPrefs.lastRefreshTime > System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(seconds)

  private suspend fun runAuthentication(function: AuthenticationFunction, id: String) {
    loadingFlow.emit(true)
    // With no endpoint for the function nothing is sent, but loading is still switched off.
    CollectionUtils.authenticationFunctions(fetchProvision())?.get(function)?.endpoint?.let { ep ->
      setEndpoint(ep)
      setAuthenticationFunction(function)
      handleAuthResponse(authenticator.authenticate(endpoint, id))
    }
    loadingFlow.emit(false)
  }

  private suspend fun submitUserInput(credentials: Map<String, Any?>) {
    loadingFlow.emit(true)
    handleAuthResponse(authenticator.submit(endpoint, ticket, credentials))
    loadingFlow.emit(false)
  }

  private suspend fun requestForgotPassword(credentials: Map<String, Any?>) {
    loadingFlow.emit(true)
    // Only a String username triggers the request; otherwise just the loading state toggles.
    credentials["username"]
      ?.let { it as? String }
      ?.let { data ->
        val response = forgotPasswordUseCase.forgotPassword(data)
        // The success callback is not suspending, so the message is shown from a new coroutine;
        // dismissing it switches back to Login.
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

  private fun startCountdown(seconds: Long): Job {
    val job = viewModelScope.launch {
      // Stale data with no active cast shows 0 straight away and stores nothing.
      if (!isFetchedWithin(seconds) && !appPrefs.isCastActive) {
        mutableTimer.value = 0L
        return@launch
      }
      // A stored refresh time takes precedence; only when it is 0 is the target set to now plus
      // the given seconds, e.g. 30 s gives now + 30 000 ms.
      val targetTime = when {
        appPrefs.lastRefreshTime != 0L -> appPrefs.lastRefreshTime
        else -> now + TimeUnit.SECONDS.toMillis(seconds)
      }
      appPrefs.sessionStart = targetTime
      appPrefs.subtitlesEnabled = true
      // Each pass publishes whole seconds left, truncated: a diff of 90 500 ms shows 90. Ticks
      // once a second until the value reaches zero or the scope is cancelled.
      do {
        val diff = targetTime - now
        val t = TimeUnit.MILLISECONDS.toSeconds(diff)
        mutableTimer.value = t
        if (t > 0L) {
          delay(1000)
        } else {
          // countdown finished: reset stored state and drop the job
          appPrefs.subtitlesEnabled = false
          appPrefs.sessionStart = 0L
          timerJob?.cancel()
          timerJob = null
          break
        }
      } while (isActive)
    }
    timerJob = job
    return job
  }

  override suspend fun handleAuthResponse(
    result: Result<AuthenticationResponse>,
    customOnSuccess: ((AuthenticationResponse) -> Unit)?
  ) {
    when (result) {
      is SuccessResult -> {
        // A success without data is treated as a failure.
        val authenticationResponse = result.data ?: return handleFailure(result)
        if (authenticationResponse.authenticationResult?.isCorrectResponse() == true) {
          timerJob?.cancel() // the countdown is only stopped on a correct response
        }
        when (authenticationResponse.authenticationResult) {
          AuthenticationResult.Proceed -> handleFormResponse(authenticationResponse)
          AuthenticationResult.Invalid -> handleValidationResponse(authenticationResponse)
          // A caller-supplied success handler replaces the SSO handling entirely.
          AuthenticationResult.Success -> customOnSuccess?.invoke(authenticationResponse) ?: handleSsoResponse(authenticationResponse)
          AuthenticationResult.Error -> handleErrorResponse(authenticationResponse)
          AuthenticationResult.Fatal, AuthenticationResult.Failed -> handleFatalResponse(authenticationResponse)
          else -> {}
        }
      }
      else -> handleFailure(result)
    }
  }

  override fun resetInput() {
    viewModelScope.launch {
      loadingFlow.emit(true)
      CollectionUtils.authenticationFunctions(fetchProvision())
        ?.get(AuthenticationFunction.ForgotPassword)
        ?.endpoint
        ?.let { ep ->
          setEndpoint(ep)
          setAuthenticationFunction(AuthenticationFunction.ForgotPassword)
          handleAuthResponse(
            ForgotPasswordApi.requestResult(userInput = inputValues["username"])
          )
        }
      loadingFlow.emit(false)
    }
  }

  override fun setCurrentFunction(function: AuthenticationFunction) {
    // Set only when an endpoint and provision data both exist; otherwise the flow ends with an
    // error after loading stops.
    var isShownFunction = false
    viewModelScope.launch {
      loadingFlow.emit(true)
      fetchProvision()?.let { provision ->
        CollectionUtils.authenticationFunctions(provision)
          ?.get(function)
          ?.endpoint
          ?.let { ep ->
            setEndpoint(ep)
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

  override suspend fun switchAuthFunction(
    function: AuthenticationFunction,
    identifier: String?
  ) {
    // runAuthentication returns Unit, so setCurrentFunction runs only when the identifier is null.
    identifier?.let {
      runAuthentication(function, identifier)
    } ?: setCurrentFunction(function)
  }

  override fun proceedWithInput(isResendCode: Boolean) {
    viewModelScope.launch {
      when {
        // ForgotPassword is checked first, so the resend flag has no effect there.
        getCurrentFunction() == AuthenticationFunction.ForgotPassword -> {
          requestForgotPassword(credentials = inputValues)
        }
        // A resend skips the account checks and always resubmits the current input.
        !isResendCode && inputValidator.canCreateAccount() -> mutableShowSmartCardInfo.emit(Unit)
        !isResendCode && inputValidator.isRegistrationRequired() -> {
          trackEvent("create_account_register")
          submitUserInput(inputValues)
        }
        else -> submitUserInput(inputValues)
      }
    }
  }

  override fun resetBackoff() {
    appPrefs.setNotificationsEnabled(true)
  }
}
