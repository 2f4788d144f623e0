package app.account

import androidx.lifecycle.viewModelScope
import account.AccountStatusChecker
import app.core.EntitlementsRepository
import app.di.locale.LanguageRepository
import app.di.module.AppPreferences
import app.di.translation.AssetLabelsProvider
import app.di3.MemberRepository
import app.di3.PermissionManager
import app.di3.Translator
import app.login.di.ProvisionRepository
import auth.LogOutUseCase
import session.SessionInvalidator
import app.norvator.tv.norvator.model.tvapi.lang.LanguagesModel
import app.norvator.tv.norvator.model.user.UserModel
import packages.PackagesManager
import app.norvator.tv.norvator.model.packages.PackageData
import app.norvator.tv.norvator.model.tvapi.getData
import app.session.MembersEnabledChecker
import app.stopmarker.TvApiService
import app.ui.StoreViewModel
import features.AppConfigProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import login.fetchLinkUrl
import translations.NewTranslationsEvent
import zenvoto.ZenvotoHelper

/**
 * The settings hub (TvApiSettingsFragment): the language, the links of the help section, the
 * "members on launch" choice, the download permission and the logout. Built by
 * AccountViewModelFactory.
 */
class AccountViewModel(
    private val membersDataAccess: MemberRepository,
    private val sharedPrefs: AppPreferences,
    private val areMembersEnabled: MembersEnabledChecker,
    private val languageRepository: LanguageRepository,
    private val sessionInvalidator: SessionInvalidator,
    private val newTranslationsEvent: NewTranslationsEvent,
    private val provisionRepository: ProvisionRepository,
    private val logOutUseCase: LogOutUseCase,
    private val accountManager: AccountStatusChecker,
    private val translator: Translator,
    private val packagesManager: PackagesManager,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val zenvotoHelper: ZenvotoHelper,
    private val msqEntitlementsController: EntitlementsRepository,
    private val dispatcher: CoroutineDispatcher,
    private val _badgeEvent: MutableStateFlow<Int>,
    private val transaction: TvApiService,
    private val permissionManager: PermissionManager,
    private val flavorConstants: AppConfigProvider,
) : StoreViewModel() {

    /** Whether the member choice opens when the app starts (the same setting as in the member list). */
    val isMembersOnLaunchEnabled: Boolean
        get() = sharedPrefs.displayMembersScreenAtEachStart

    /** Emits the chosen language each time it or the stored translations change. */
    val languageChanges: Flow<String> = merge(
        languageRepository.languageModel.map { it.chosenLanguage },
        newTranslationsEvent.map { "" },
    )

    suspend fun languages(): LanguagesModel = languageRepository.languageModel.first()

    /**
     * The language picked in the language list: kept and sent to the account's settings, its
     * texts loaded, and the session renewed in it (as a language changed in the settings is).
     */
    fun selectLanguage(langCode: String) {
        viewModelScope.launch {
            if (!languageRepository.setLanguage(langCode, postSettings = true)) return@launch
            app.norvator.tv.norvator.ExApplication.appComponent.newTranslationsUseCase().sync(langCode)
            sessionInvalidator.invalidate()
        }
    }

    val isDownloadEnabled: Boolean
        get() = permissionManager.canDownload()

    /** The FAQ page: the flavour's address, else the brand's page that the translations name. */
    suspend fun faqUrl(): String = flavorConstants.getFaqUrl().ifBlank { sharedPrefs.fetchLinkUrl(translator, "faq").orEmpty() }

    /** The operator's privacy page (the provision's operator link "privacy"), null when it names none. */
    suspend fun privacyUrl(): String? = sharedPrefs.getOperatorWebLink(translator, "privacy")

    val termsUrl: String?
        get() = flavorConstants.getTermsUrl()

    /** The support (my account) page: the flavour's address, else the brand's page that the translations name. */
    suspend fun myAccountUrl(): String = flavorConstants.getMyAccountUrl().ifBlank { sharedPrefs.fetchLinkUrl(translator, "myAccount").orEmpty() }

    /** The signed-in user as the account page shows them, with the brand's account links. */
    suspend fun userModel(): UserModel =
        UserModel(sharedPrefs.userName, translator.translate("sg.ui.signin.logged_in.label"), myAccountLink = accountManager.getMyAccount(), unsubscribeLink = accountManager.getUnsubscribe())

    /** The packages the account can buy, each with its plans (the server's `packages`). */
    suspend fun packages(): List<PackageData> = packagesManager.getPackages().getData()?.packages.orEmpty()

    /** The account is shown and changed in the app (the sign-in offers the Account function), not on a web page. */
    suspend fun isAccountAuthenticated(): Boolean = accountManager.isAccountAuthenticated()

    fun logOut() {
        viewModelScope.launch { logOutUseCase.execute() }
    }
}
