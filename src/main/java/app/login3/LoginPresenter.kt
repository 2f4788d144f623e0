package app.login3

import androidx.lifecycle.viewModelScope
import app.di.locale.LanguageRepository
import app.di.module.AppPreferences
import app.di3.Translator
import app.helpers.CollectionUtils
import app.login.di.ProvisionRepository
import app.messagequeue.MessageQueueClient
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.lang.LanguagesModel
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.model.tvapi_login.landing.LandingModel
import app.ui.navbar.BackoffEvent
import auth.Authenticator
import auth.LogInUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import translations.NewTranslationsEvent
import app.di.locale.LocaleUtils
import translations.NewTranslationsUseCase
import zenvoto.ZenvotoHelper

/**
 * The welcome screen: the sign-in options of the provision and the picture of the screen type,
 * the logo, the language picker and the free demo.
 */
class LoginPresenter(
    provisionRepository: ProvisionRepository,
    sharedPrefs: AppPreferences,
    translator: Translator,
    logInUseCase: LogInUseCase,
    private val authenticator: Authenticator,
    private val languageRepository: LanguageRepository,
    private val translationsUseCase: NewTranslationsUseCase,
    private val newTranslationsEvent: NewTranslationsEvent,
    zenvotoHelper: ZenvotoHelper,
    backoffEvent: BackoffEvent,
    messageQueue: MessageQueueClient,
) : LoginHelper(provisionRepository, logInUseCase, sharedPrefs, translator, zenvotoHelper, backoffEvent, messageQueue) {

    private val provision = MutableStateFlow<Provision?>(null)

    /** Where the chosen language is kept. */
    val apiProvisioningStorage: AppPreferences get() = appPrefs

    /** The provision's sign-in functions, in its order. */
    val landingModel: Flow<LandingModel> = provision.filterNotNull().map {
        LandingModel(LinkedHashMap(CollectionUtils.authenticationFunctions(it).orEmpty()), it.session)
    }

    val loginScreenType: Flow<LoginScreenType> = provision.filterNotNull().map(::screenTypeOf)

    /** The label of the sign-in button, again each time new translations are stored. */
    val authButtonLabel: Flow<String> = newTranslationsEvent.onStart { emit(Unit) }.map { translator.translate(LOGIN_LABEL) }

    val brandLogoUrl: Flow<String> = logoUrl()

    val languageSelectorModel: Flow<LanguagesModel> = languageRepository.languageModel

    init {
        loadLanding()
    }

    private fun loadLanding() {
        viewModelScope.launch {
            val loaded = fetchProvision() ?: return@launch
            progressImage.value = loaded.system?.parameters?.progressImage?.let { translator.resolveImageUrl(it) }
            provision.value = loaded
        }
    }

    private fun screenTypeOf(provision: Provision): LoginScreenType {
        val functions = CollectionUtils.authenticationFunctions(provision).orEmpty()
        val country = appPrefs.countryCode
        val regionCountries = provision.regions.orEmpty().mapNotNull { it.country }
        return when {
            country != null && regionCountries.isNotEmpty() && regionCountries.none { it.equals(country, ignoreCase = true) } -> LoginScreenType.Roamer
            AuthenticationFunction.Demo in functions -> LoginScreenType.FreeDemo
            AuthenticationFunction.Register in functions -> LoginScreenType.LockedWithRegister
            AuthenticationFunction.SimpleSignup in functions -> LoginScreenType.Subscriptions
            else -> LoginScreenType.Locked
        }
    }

    override fun createSsoStrategy(token: String): SSOTokenStrategy = SSOTokenStrategy.SSOToken(token)

    /** The server's wait is over: the provision is asked for again. */
    override fun resetBackoff() = loadLanding()

    /** Stores [languageCode] as the app's language and loads its translations. */
    fun selectAppLanguage(languageCode: String) {
        viewModelScope.launch {
            languageRepository.setLanguage(languageCode, postSettings = false)
            // The sign-in screen may close before they arrive: the translations load in the app's scope
            app.norvator.tv.norvator.ExApplication.appComponent.applicationScope.launch { translationsUseCase.sync(languageCode) }
        }
    }

    /** Opens the demo function at [endpoint] and logs in with the token it answers with. */
    fun startFreeDemo(endpoint: String?, sessionProperties: SessionProperties?) {
        if (endpoint == null) return
        viewModelScope.launch {
            loadingFlow.emit(true)
            val result = authenticator.authenticate(endpoint, null)
            val response = (result as? SuccessResult)?.data
            val token = response?.ssoToken
            when {
                token != null -> finishSsoLogin(createSsoStrategy(token), sessionProperties)
                response != null -> handleErrorResponse(response)
                else -> handleFailure(result) { startFreeDemo(endpoint, sessionProperties) }
            }
            loadingFlow.emit(false)
        }
    }

    private companion object {
        const val LOGIN_LABEL = "sg.ui.action.login"
    }
}

/** The language the user chose, null while none is stored. */
fun AppPreferences.getCurrentLanguage(): String? = languageCode.takeIf { it.isNotBlank() }

/** A new install has stored no language yet: the sign-in screens take the device language's translations. */
suspend fun AppPreferences.syncDeviceLanguageOnNewInstall(translations: NewTranslationsUseCase) {
    if (getCurrentLanguage() == null) translations.sync(LocaleUtils.getDeviceLocale().toString())
}
