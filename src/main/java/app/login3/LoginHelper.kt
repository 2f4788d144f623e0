package app.login3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsTracker
import app.di.core.AppComponentProvider
import app.di.module.AppPreferences
import app.di3.SessionTokenRepository
import app.di3.Translator
import app.login.di.ProvisionRepository
import app.messagequeue.MessageQueueClient
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.common.AppMessageEvent
import app.norvator.tv.norvator.model.common.RetryOSDData
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.model.tvapi_login.action.AuthenticationFinishResult
import app.norvator.tv.norvator.model.tvapi_login.device.RemoveDeviceModel
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.ui.navbar.BackoffEvent
import auth.LogInUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import zenvoto.ZenvotoHelper

/**
 * What every TV API sign-in screen shares: the provision, the session login with the token a form,
 * a demo or a pairing gave (and the device-limit step it can stop at), the messages, the loading
 * state and the analytics of the screen.
 */
abstract class LoginHelper(
    protected val provisionRepository: ProvisionRepository,
    protected val logInUseCase: LogInUseCase,
    protected val appPrefs: AppPreferences,
    protected val translator: Translator,
    protected val zenvotoHelper: ZenvotoHelper,
    private val backoffEvent: BackoffEvent,
    protected val messageQueue: MessageQueueClient,
) : ViewModel() {

    /** A dialog of the screen: a translation key, its title and error code, and what OK does. */
    data class OsdMessage(
        val label: String,
        val title: String?,
        val errorCode: String?,
        val labelParams: List<String>?,
        val onOkClick: (() -> Unit)?,
    )

    protected val loadingFlow = MutableSharedFlow<Boolean>()
    private val finishResults = MutableSharedFlow<AuthenticationFinishResult>()
    private val removeDeviceFlow = MutableSharedFlow<RemoveDeviceModel>()
    private val retryMessages = MutableSharedFlow<RetryOSDData>()
    private val plainMessages = MutableSharedFlow<String>()
    private val osdMessageFlow = MutableSharedFlow<OsdMessage>()
    private val appMessages = MutableSharedFlow<AppMessageEvent>()

    /** The provision's progress image, resolved; null until the provision is known. */
    protected val progressImage = MutableStateFlow<String?>(null)

    /** The session the last login that stopped at the device limit was for. */
    private var pendingSession: SessionProperties? = null

    protected val sessionStore: SessionTokenRepository
        get() = ExApplication.appComponent().sessionRepository

    /** How a token this screen got is sent to the session login. */
    abstract fun createSsoStrategy(token: String): SSOTokenStrategy

    /** The server's wait has ended. */
    abstract fun resetBackoff()

    init {
        var waiting = false
        backoffEvent.events.onEach { backoff ->
            if (backoff != null) {
                waiting = true
                backoff.message?.let { plainMessages.emit(translator.translate(it, backoff.seconds)) }
            } else if (waiting) {
                waiting = false
                resetBackoff()
            }
        }.launchIn(viewModelScope)
    }

    fun removeDeviceRequests(): Flow<RemoveDeviceModel> = removeDeviceFlow

    fun authenticationResults(): Flow<AuthenticationFinishResult> = finishResults

    fun retryOsdMessages(): Flow<RetryOSDData> = retryMessages

    fun messages(): Flow<String> = plainMessages

    fun osdMessages(): Flow<OsdMessage> = osdMessageFlow

    fun appMessageEvents(): Flow<AppMessageEvent> = appMessages

    fun loadingStates(): Flow<Boolean> = loadingFlow

    fun logoUrl(): Flow<String> = progressImage.filterNotNull()

    fun pageTracker(): AnalyticsTracker = AppComponentProvider.getAnalyticsTracker()

    fun getSettings(): AppPreferences = appPrefs

    fun translate(key: String, vararg args: Any?): String = translator.translate(key, *args)

    fun translateSync(key: String): CharSequence = translator.translateToCharSequence(key)

    fun translateWithParams(key: String, labelParams: List<String>?): String = translator.translateWithParams(key, labelParams)

    suspend fun loadTranslation(key: String): String = translator.translateToString(key)

    suspend fun loadString(key: String): String = translator.translateToString(key)

    fun getString(key: String): String = translator.translate(key)

    fun loadErrorMessage(label: String, errorCode: String?, labelParams: List<String>?): String =
        translator.translateWithErrorCode(label, errorCode, labelParams)

    fun trackEvent(name: String, data: Map<String, String>? = null) {
        zenvotoHelper.trackEvent(name, data)
        pageTracker().event(name, data)
    }

    fun trackScreen(name: String) = pageTracker().trackPageViewed(name)

    fun trackPageView(name: String, params: Map<String, String>) = pageTracker().event(name, params)

    /** The provision, fetched when none is kept yet. */
    suspend fun getProvision(): Provision? = provisionRepository.getProvision() ?: fetchProvision()

    suspend fun fetchProvision(): Provision? = provisionRepository.fetchProvision()

    suspend fun loadProvision(): Provision? = getProvision()

    /** Called when the screen shows again: a provision that failed before is asked for again. */
    fun refresh() {
        if (provisionRepository.getProvision() == null) viewModelScope.launch { fetchProvision() }
    }

    /** Logs in again with the token that hit the device limit, removing [deviceId] from the account. */
    fun removeDevice(deviceId: String) {
        val token = lastLimitedToken ?: return
        viewModelScope.launch {
            loadingFlow.emit(true)
            finishSsoLogin(createSsoStrategy(token), pendingSession, deviceId)
            loadingFlow.emit(false)
        }
    }

    private var lastLimitedToken: String? = null

    /**
     * Logs in to the TV API with [token]. Too many devices asks the user to remove one; any other
     * failure ends the flow with its error.
     */
    protected suspend fun finishSsoLogin(token: SSOTokenStrategy, session: SessionProperties?, removeDevice: String? = null) {
        when (val result = logInUseCase.login(token, session, removeDevice)) {
            is SuccessResult -> {
                lastLimitedToken = null
                result.data.userGUID?.let { zenvotoHelper.setupContact(it) }
                handleFinishResult(AuthenticationFinishResult.Success())
            }
            is NorvatorErrorResult -> {
                val devices = result.error.solution?.deviceList
                if (devices != null) {
                    lastLimitedToken = token.token
                    pendingSession = session
                    removeDeviceFlow.emit(RemoveDeviceModel(token.token, devices.toMutableList(), label = result.error.label))
                } else {
                    handleFailure(result)
                    handleFinishResult(AuthenticationFinishResult.Error(result.error.label))
                }
            }
            is ErrorResult -> {
                handleFailure(result)
                handleFinishResult(AuthenticationFinishResult.Error())
            }
        }
    }

    protected suspend fun handleFinishResult(result: AuthenticationFinishResult) {
        finishResults.emit(result)
    }

    /** Shows what went wrong with a call: the server's error, or a retry offer for a failed request. */
    protected suspend fun handleFailure(result: Result<*>, retry: (() -> Unit)? = null) {
        when (result) {
            is NorvatorErrorResult -> {
                val error = result.error
                messageQueue.sendError(error.userCode, error.message, error.label, MessageQueryContext.API, error.errorLevel)
                showMessage(error.label ?: GENERIC_ERROR, null, error.statusCode, error.labelParams, error.message, userCode = error.userCode)
            }
            is ErrorResult -> {
                val message = translator.translate(CONNECTION_ERROR)
                if (retry != null) retryMessages.emit(RetryOSDData(message, retry)) else plainMessages.emit(message)
            }
            else -> showMessage(GENERIC_ERROR)
        }
    }

    /** An authentication answer that ended in an error: shown, and the flow ends. */
    protected suspend fun handleErrorResponse(response: AuthenticationResponse) {
        showAlert(response.label, response.statusCode, response.labelParams, response.message)
        handleFinishResult(AuthenticationFinishResult.Error(response.label))
    }

    /** A fatal answer: the session cannot go on, so the user is logged out. */
    protected suspend fun handleFatalResponse(response: AuthenticationResponse) {
        handleFinishResult(AuthenticationFinishResult.LogOut(response.label ?: GENERIC_ERROR))
    }

    protected suspend fun showAlert(label: String?, statusCode: Int?, labelParams: List<String>? = null, message: String? = null) =
        showMessage(label ?: GENERIC_ERROR, null, statusCode, labelParams, message)

    /**
     * Shows a dialog with [label]; the code shown with it is the user code, or the status code
     * unless [withErrorCode] is false. A message from the server is also reported as an app
     * message.
     */
    protected suspend fun showMessage(
        label: String,
        title: String? = null,
        statusCode: Int? = null,
        labelParams: List<String>? = null,
        message: String? = null,
        onOkClick: (() -> Unit)? = null,
        withErrorCode: Boolean = true,
        userCode: String? = null,
    ) {
        val code = userCode ?: statusCode?.takeIf { withErrorCode }?.toString()
        osdMessageFlow.emit(OsdMessage(label, title, code, labelParams, onOkClick))
        if (code != null || message != null) appMessages.emit(AppMessageEvent(code, message))
    }

    companion object {
        const val GENERIC_ERROR = "sg.ui.error.something.wrong"
        private const val CONNECTION_ERROR = "sg.ui.error.connection"
    }
}
