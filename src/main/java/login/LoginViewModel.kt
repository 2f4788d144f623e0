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
import app.helpers.CollectionUtils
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
    flavorConstantsKt: AppConfigProvider
) : BaseLoginViewModel(inputValidator, savedStateHandle, provisionRepository, logInUseCase, authenticator, logOutUseCase, m7Authenticator, sharedPrefs, translator, zenvotoHelper, backoffEvent, messageQueue, flavorConstantsKt) {

    /**
     * Link keys passed to fetchLinkUrl.
     */
    companion object {
        private const val SIGNUP: String = "signup"
        private const val RECOVER: String = "forgotPassword"
    }

    private var authItem: AuthenticationFunctionItem? = null
    var authenticationFunction: AuthenticationFunction? = null

    private suspend fun showSsoFailedError() {
        showDialog(errorTextKey = "sg.ui.error.sso.failed", titleTextKey = "sg.ui.signin.title")
    }

    private var userName: String? = null
    override fun getCurrentFunction(): AuthenticationFunction? = authenticationFunction

    override fun getCurrentField() = userName

    override fun createSsoTokenStrategy(token: String): SSOTokenStrategy {
        return SSOTokenStrategy.RefreshToken(token)
    }

    override suspend fun handleAuthResponse(result: Result<AuthenticationResponse>, customOnSuccess: (AuthenticationResponse) -> Unit) {
        when (result) {
            is SuccessResult -> {
                val authResponse = result.data
                if (authResponse == null) {
                    handleAuthFailure(result)
                } else if (getCurrentFunction() == AuthenticationFunction.Recover || getCurrentFunction() == AuthenticationFunction.Register) {
                    getAuthenticator().reset()
                    setCurrentFunction(AuthenticationFunction.Login)
                } else {
                    when (authResponse.authenticationResult) {
                        AuthenticationResult.Proceed -> handleAuthResponse(authResponse)
                        else -> Log.e("AUTHENTICATION RESULT", "unsupported AuthenticationResult")
                    }
                }
            }
            else -> handleAuthFailure(result)
        }
    }

    override fun resetInput() {
        // don't do anything
    }

    /**
     * Work runs in viewModelScope, so the caller returns before authItem and
     * authenticationFunction change. If the provision cannot be fetched, neither field changes and
     * authentication finishes with an error. authItem becomes null when the provision map has no
     * entry for the function.
     */
    override fun setCurrentFunction(function: AuthenticationFunction) {
        viewModelScope.launch {
            var handled = false
            LoadingFlow.emit(true)
            fetchProvision()?.let { provision ->
                authItem = CollectionUtils.getAuthFunctions(provision)?.get(function)
                this@LoginViewModel.authenticationFunction = function
                runAuthFunction(function)
                handled = true
            }
            LoadingFlow.emit(false)
            if (!handled) {
                callFinishAuthentication(AuthenticationFinishResult.Error())
            }
        }
    }

    private suspend fun runAuthFunction(function: AuthenticationFunction) {
        when (function) {
            // Login builds its form response around the recovery link, so the form can offer a
            // forgot-password entry.
            AuthenticationFunction.Login -> fetchForgotPasswordLink()
            AuthenticationFunction.Recover -> openForgotPasswordLink()
            AuthenticationFunction.Register -> openSignupLink()
            else // not supported
            -> Unit
        }
    }

    /**
     * Only a null field triggers a switch. Any non-null field is ignored.
     */
    override suspend fun switchAuthFunction(function: AuthenticationFunction, field: String?) {
        if (field == null) {
            setCurrentFunction(function)
        }
    }

    private fun handleAuthResponse(result: AuthenticationResponse) {
        result.formInputs?.let {
            inputValidator.setFormInputs(it)
        }
        mutableProceedResponse.value = result
        // Storing the response in SavedStateHandle lets it outlive process recreation. The value
        // must be a type the handle can persist.
        savedStateHandle["key_response"] = result
    }

    private suspend fun handleSsoXmlResponse(authResponse: XmlAuthResponse) {
        val token = authResponse.m7sSSOToken
        // Login needs both a token and a SUCCESS state. Anything else shows the SSO failure
        // dialog.
        if (token == null || authResponse.response != XmlAuthResponseState.SUCCESS) {
            showSsoFailedError()
            return
        }

        LoadingFlow.emit(true)
        // A null provision passes a null session to performLogin.
        performLogin(SSOTokenStrategy.M7SSOToken(token), fetchProvision()?.session)
        LoadingFlow.emit(false)
    }

    /**
     * force is ignored. Nothing is sent when the current auth item has no SSO service.
     */
    override fun proceedWithInput(force: Boolean) {
        viewModelScope.launch {
            // Send the escaped credentials to the SSO service
            val ssoService = authItem?.ssoService ?: return@launch
            val inputValues = getInputValues()
            // Credentials are XML 1.1 escaped because they are embedded in a SOAP body. A missing
            // field is sent as an empty string.
            val username = StringEscapeUtils.escapeXml11(inputValues["username"] ?: "")
            val password = StringEscapeUtils.escapeXml11(inputValues["password"] ?: "")
            val request = authItem.buildSoapAuthRequest(username, password)
            // When the call yields no data, no dialog is shown and loading is not toggled.
            m7Authenticator.fetchXmlAuthResponse(ssoService, request).getData()?.let {
                handleSsoXmlResponse(it)
            }
        }
    }

    private suspend fun fetchForgotPasswordLink() {
        val url = appPreferences.fetchLinkUrl(translator, RECOVER)
        handleAuthResponse(buildLoginResponse(url))
    }

    private suspend fun openForgotPasswordLink() = openLink(RECOVER)

    /**
     * Signup closes the fragment after opening the page. Recovery keeps it open.
     */
    private suspend fun openSignupLink() = openLink(SIGNUP, true)

    private suspend fun openLink(linkType: String, shouldCloseFragment: Boolean = false) {
        val url = appPreferences.fetchLinkUrl(translator, linkType)
        // An unresolved link URL emits nothing.
        url?.let {
            mutableWebPageUrl.emit(UrlData(it, shouldCloseFragment))
        }
    }

    override fun onCleared() {
        // don't do anything
    }
}
