/*
 * Holds the state shared by the login screens, while subclasses decide how auth functions switch,
 * how input proceeds and how responses are handled. The base class exposes read-only flows
 * (proceed responses, validation messages, timer, smart card info, web page URLs), and these are
 * fed through protected mutable counterparts. On creation it loads the provision to set the
 * progress image, resumes any saved response or function, and forwards the validator's messages
 * into the validation flow. Endpoint and ticket are stored through the saved state handle, and
 * provision-based checks decide whether the forgot-password and provisioning features are offered.
 */
package login

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import app.norvator.tv.norvator.model.login.UrlData
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.response.AuthenticationResponse
import app.norvator.tv.norvator.model.tvapi_login.response.ValidationMessage

import app.ui.navbar.ApiCallWrapper
import app.ui.navbar.BackoffEvent
import auth.Authenticator
import auth.LogInUseCase
import auth.LogOutUseCase
import auth.M7Authenticator
import app.login3.LoginHelper
import zenvoto.ZenvotoHelper
import extensions.getSsoAuthenticator
import extensions.supportsProvisioning
import features.AppConfigProvider
import app.messagequeue.MessageQueueClient
import app.analytics.emailRegex
import app.analytics.phoneRegex
import app.di.module.AppPreferences
import app.login.di.ProvisionRepository
import state.saved
import app.di3.Translator
import validation.InputValidator

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

abstract class BaseLoginViewModel(
    protected val inputValidator: InputValidator,
    protected val savedStateHandle: SavedStateHandle,
    provisionRepository: ProvisionRepository,
    logInUseCase: LogInUseCase,
    protected val authenticator: Authenticator,
    protected val logOutUseCase: LogOutUseCase,
    protected val m7Authenticator: M7Authenticator,
    sharedPrefs: AppPreferences,
    translator: Translator,
    zenvotoHelper: ZenvotoHelper,
    backoffEvent: BackoffEvent,
    messageQueue: MessageQueueClient,
    private val flavorConstantsKt: AppConfigProvider,
) : LoginHelper(
    provisionRepository,
    logInUseCase,
    sharedPrefs,
    translator,
    zenvotoHelper,
    backoffEvent,
    messageQueue
) {

    protected var timerJob: Job? = null

    protected val _proceedResponse = MutableStateFlow<AuthenticationResponse?>(null)
    /**
     * Nulls are filtered out, so collectors see only responses set after the initial null, and as
     * a StateFlow the latest response is handed to each new collector.
     */
    val proceedResponse: Flow<AuthenticationResponse> = _proceedResponse.filterNotNull()

    /**
     * Has no replay or buffer, so messages emitted while nothing collects are dropped.
     */
    protected val _validation = MutableSharedFlow<Map<String, List<ValidationMessage>>>()
    val canProceed: StateFlow<Boolean> = inputValidator.canProceed
    val validation: Flow<Map<String, List<ValidationMessage>>> = _validation

    /**
     * Starts at -1 and, being a StateFlow, gives each collector its current value.
     */
    protected val _timer = MutableStateFlow(-1L)
    val timer: Flow<Long> = _timer

    protected val _showSmartCardInfo = MutableSharedFlow<Unit>()
    val showSmartCardInfo: Flow<Unit> = _showSmartCardInfo

    /**
     * Replay of one lets a collector that subscribes after emission still receive the last URL.
     */
    protected val _webPageUrl: MutableSharedFlow<UrlData> = MutableSharedFlow(replay = 1)
    val webPageUrl: Flow<UrlData> = _webPageUrl

    protected var endpoint: String by savedStateHandle.saved("")

    protected var ticket: String by savedStateHandle.saved("")

    abstract val currentFunction: AuthenticationFunction?
    abstract val currentField: String
    val inputValues: Map<String, String> get() = inputValidator.inputValues
    /**
     * Classifies only the first entered value; it is null when there are no inputs or that value
     * matches neither pattern.
     */
    val currentInputType: String? get() = getInputType(inputValues.values.firstOrNull())

    companion object

    /**
     * Checks run in order, so a base containing both "login_forgot_pass" and "create_account" gets
     * "_adjust"; a null base gets null.
     */
    fun getEventSuffix(eventBase: String?): String? = when {
        eventBase?.contains("login_forgot_pass") == true -> "_adjust"
        eventBase?.contains("create_account") == true -> "_adjust_mobile"
        else -> null
    }

    fun getInputType(input: String?): String? = when {
        input == null -> null
        // Phone is tested before email, so input matching both patterns is reported as "phone".
        phoneRegex.matches(input) -> "phone"
        emailRegex.matches(input) -> "mail"
        else -> null
    }

    init {
        viewModelScope.launch {
            // Without a provision the progress image is left unchanged.
            val provision = getProvision() ?: return@launch
            progressImage.value = provision.system?.parameters?.progressImage?.let {
                translator.resolveImageUrl(it)
            }
        }
        restoreSavedState()
        inputValidator.validationMessages.onEach { messages ->
            _validation.emit(messages)
        }.launchIn(viewModelScope)
    }

    /**
     * Resumes a pending auth response or auth function stored in the given saved state.
     */
    fun restoreSavedState(
        handle: SavedStateHandle = savedStateHandle
    ): Job = viewModelScope.launch {
        // A saved response takes priority: it is handled as a success and any saved function is
        // ignored.
        handle.get<AuthenticationResponse>("key_response")?.let {
            handleAuthResponse(ApiCallWrapper.success(it))
            return@launch
        }

        handle.get<AuthenticationFunction>("key_function")?.let { function ->
            if (currentFunction == function) return@launch

            // The saved field may be absent, in which case null is passed on to the subclass.
            val field = handle.get<String>("key_field")
            switchAuthFunction(function, field)
        }
    }

    fun updateInput(key: String, value: String, singleInput: Boolean = false) {
        inputValidator.setNewInput(key, value, singleInput)
    }

    abstract suspend fun switchAuthFunction(function: AuthenticationFunction, field: String?)

    abstract fun resetInput()

    abstract fun setCurrentFunction(function: AuthenticationFunction)

    abstract fun proceedWithInput(force: Boolean = false)
    abstract suspend fun handleAuthResponse(
        result: Result<AuthenticationResponse>,
        customOnSuccess: ((AuthenticationResponse) -> Unit)? = null
    )

    suspend fun isForgotPasswordAvailable(): Boolean =
        getProvision()?.let {
            // Available only when the provision's SSO authenticator lists a ForgotPassword
            // function; a missing provision or authenticator gives false.
            getSsoAuthenticator(it)?.authenticationFunctions?.get(AuthenticationFunction.ForgotPassword) != null
        } ?: false

    /** The brand's unsubscribe page in the user's language; null when the brand has none. */
    suspend fun getUnsubscribeLink(): String? = appPrefs.fetchLinkUrl(translator, "unsubscribe")

    suspend fun isProvisionFeatureEnabled(): Boolean =
        if (!flavorConstantsKt.isProvisioningFlavor()) {
            false
        } else
            getProvision()?.let { supportsProvisioning(it) } ?: false

}
