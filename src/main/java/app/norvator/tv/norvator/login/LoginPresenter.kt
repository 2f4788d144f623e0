/*
 * Runs the login screen's flow. It either restores a stored session, pairs automatically in demo
 * flavors, or shows the login-type choices, and it also handles results from login activities by
 * request code. A restored session goes through retryLogin, then loadProfile, then finishLogin,
 * then navigateAfterLogin, and ends at refreshSession or member selection. Pairing results from
 * RxJava streams all go to one LoginResultHandler, which init builds before anything else can use
 * it. Coroutine work runs in the injected scope, and RxJava subscriptions are added to the
 * injected disposable set.
 */
package app.norvator.tv.norvator.login

import android.app.Activity
import android.content.Intent
import app.norvator.tv.norvator.ds.models.stats.errors.UHttpError
import app.norvator.tv.norvator.model.common.BackoffOSDData
import app.norvator.tv.norvator.model.common.RetryOSDData
import app.norvator.tv.norvator.model.logged_device.getDeviceEntries
import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getNotificationLabel
import app.login.view.LoginView as LoginActions
import app.login.view.LoginResultHandler
import app.di.core.AppComponentProvider
import config.AppModule
import app.di.module.AppPreferences
import app.di.module.RemoteConfigProvider
import zenvoto.ZenvotoHelper
import features.AppConfigProvider
import app.helpers.takeFirst
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import di.LoginType
import loginflow.SapiLogoutToDemoUseCase
import app.norvator.tv.norvator.model.tvapi.mapper.Mapper
import members.MemberSelectionUseCase
import app.stopmarker.LoginRepository
import app.core.ProvisionController
import app.login.di.ProvisionRepository
import app.di3.SessionTokenRepository
import app.di3.UserInfoHolder
import app.di3.LoginRepositoryImpl as WebRequestHelper
import retrofit2.HttpException
import app.ui.navbar.BackoffEvent
import app.ui.navbar.SessionHandler2
import app.ui.navbar.publishBackoff
import network.BaseUrlHelper
import network.RequestsHelper
import network.WebRequest
import io.reactivex.disposables.CompositeDisposable

class LoginPresenter(
    private val view: LoginView,
    private val loginActions: LoginActions,
    private val disposables: CompositeDisposable,
    private val coroutineScope: CoroutineScope,
    private val profileController: ProvisionController,
    private val remoteConfigProvider: RemoteConfigProvider,
    private val zenvotoHelper: ZenvotoHelper,
    private val sharedPrefs: AppPreferences,
    private val memberSelectionUseCase: MemberSelectionUseCase,
    private val utilitiesDataAccess: SessionTokenRepository,
    private val userInfoProvider: UserInfoHolder,
    private val backoffEvent: BackoffEvent,
    private val tvApiSessionHandler: SessionHandler2,
    private val webRequest: WebRequest,
    private val flavorConstants: AppConfigProvider,
    private val requestsHelper: RequestsHelper,
    private val paringTransaction: LoginRepository,
    private val login: WebRequestHelper,
    private val baseUrlHelper: BaseUrlHelper,
    private val provisionRepository: ProvisionRepository
) : AdDataMapper {

    /**
     * Set once in init and shared by onDeviceSelected, startPairing, handlePairHash and the SAPI
     * use case. Reading it before init has run would throw UninitializedPropertyAccessException.
     */
    private lateinit var baseLoginChallengeHandler: LoginResultHandler

    /**
     * Built once, the first time a demo-flavor logout needs it. By then init has already set the
     * handler it captures.
     */
    private val sapiLogoutToDemoUseCase: SapiLogoutToDemoUseCase by lazy {
        SapiLogoutToDemoUseCase(
            baseLoginChallengeHandler,
            webRequest.getApi(),
            requestsHelper,
            flavorConstants
        )
    }

    init {
        initBaseLoginChallengeHandler()
    }

    /**
     * Pairs the device picked from the "toomany" list, using the secret that came with that pair
     * hash. The result goes to the handler with code 0, the same code handlePairHash uses. Errors
     * only print a stack trace.
     */
    override fun onDeviceSelected(loggedDevice: DeviceEntry, secret: String) {
        loginActions.setProgressVisible(true)
        disposables.add(
            login.pairDevice(loggedDevice.id, secret, null)
                .subscribe(
                    { pairHash -> baseLoginChallengeHandler.handleResult(pairHash, 0) },
                    DeviceThrowablePrinter
                )
        )
    }

    /**
     * When a relogin is forced after an IDX change, an invalid session logs out at once, and a valid one logs out only if
     * view.handleBackPress() returns true. The forced-relogin flag is cleared as soon as logout's coroutine
     * is launched, not when it finishes.
     */
    override fun relogin(shouldReloginOnCancellation: Boolean) {
        if (sharedPrefs.shouldForceReloginAfterIDXChange) {
            if (!tvApiSessionHandler.isLoggedIn) {
                logout()
                sharedPrefs.shouldForceReloginAfterIDXChange = false
            } else {
                coroutineScope.launch {
                    if (view.handleBackPress()) {
                        logout()
                        sharedPrefs.shouldForceReloginAfterIDXChange = false
                    } else {
                        view.finishLogin(false)
                    }
                }
            }
        } else {
            // Demo users have their cached data cleared before the login-type choice is shown
            // again.
            if (sharedPrefs.isDemoUser) {
                sharedPrefs.clearCaches()
            }
            showLoginTypes(shouldReloginOnCancellation)
        }
    }

    /**
     * A result other than RESULT_OK returns early. Non-demo flavors restart login through the
     * interface default (false). Demo flavors restart only for request 5 and finish unsuccessfully
     * otherwise. For example, a cancelled request 2 in a demo flavor leads to finishLogin(false).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, doAfterLogin: () -> Unit) {
        if (resultCode != Activity.RESULT_OK) {
            if (!flavorConstants.isDemoUsers()) {
                startLogin()
            } else if (requestCode == 5) {
                startLogin(false)
            } else {
                view.finishLogin(false)
            }
            return
        }
        when (requestCode) {
            // Requests 2 and 5 are handled the same way: the callback runs first, then null data
            // restarts login. Data without "pairHashExtra" triggers nothing more.
            2 -> {
                doAfterLogin.invoke()
                if (data == null) {
                    startLogin(false)
                } else if (data.hasExtra("pairHashExtra")) {
                    val pairHash = data.getSerializableExtra("pairHashExtra") as PairHash
                    handlePairHash(pairHash)
                }
            }
            4 -> {
                // Takes the member id from the "id_key" extra. A missing intent or extra gives
                // null, which refreshSession stores as "0".
                val userId = data?.getStringExtra("id_key")
                refreshSession(userId)
            }
            5 -> {
                doAfterLogin.invoke()
                if (data == null) {
                    startLogin(false)
                } else if (data.hasExtra("pairHashExtra")) {
                    val pairHash = data.getSerializableExtra("pairHashExtra") as PairHash
                    handlePairHash(pairHash)
                }
            }
        }
    }

    /**
     * Installs a cookie handler and resets provisions before any request is made. A non-empty
     * stored secret key restores the remote session. With a null or empty key, demo flavors pair
     * automatically and other flavors show the login choices.
     */
    override fun startLogin(isBackFromBackground: Boolean) {
        ensureCookieManager()
        provisionRepository.reset()
        if (sharedPrefs.getSecretKey()?.isNotEmpty() == true) {
            loadRemoteSession(isBackFromBackground)
        } else if (flavorConstants.isDemoUsers()) {
            startPairing()
        } else {
            view.showChooseLoginType(getLoginMethods())
        }
    }

    /**
     * Builds the list in a fixed order: SMS, DIGIT_LOGIN, PASS_LOGIN, SSO. Since isMultiLoginMode
     * is false, only the flavor flags decide what is added, and the list is empty when none of
     * them is set.
     */
    override fun getLoginMethods(): List<LoginType> {
        val list = arrayListOf<LoginType>()
        if (flavorConstants.isSms()) list.add(LoginType.SMS)
        if (flavorConstants.isDigitLogin() || isMultiLoginMode()) list.add(LoginType.DIGIT_LOGIN)
        if (flavorConstants.isPassLogin() || isMultiLoginMode()) list.add(LoginType.PASS_LOGIN)
        if (flavorConstants.isSso() || isMultiLoginMode()) list.add(LoginType.SSO)
        return list
    }

    /**
     * Always returns false, so the multi-mode checks in getLoginMethods never add anything.
     */
    private fun isMultiLoginMode(): Boolean {
        return false
    }

    // Shows the device list when pairing fails because too many devices are registered
    private fun initBaseLoginChallengeHandler() {
        // Returns true after showing the device list and false for any other error value. orEmpty
        // passes an empty secret when the pair hash has none.
        baseLoginChallengeHandler = LoginResultHandler(sharedPrefs, loginActions, object : Mapper<PairHash, Boolean> {
            override fun map(obj: PairHash): Boolean {
                if (obj.error == "toomany") {
                    view.showDevices(getDeviceEntries(obj.devices), obj.secret.orEmpty())
                    return true
                }
                return false
            }
        })
    }

    private fun showLoginTypes(shouldReloginOnCancellation: Boolean) {
        ensureCookieManager()
        view.showChooseLoginType(getLoginMethods(), shouldReloginOnCancellation)
    }

    /**
     * AppModule.prepare runs before collection starts. The status flow runs upstream on IO and is
     * collected in the presenter's scope. ProgressCollector turns 0 into
     * retryLogin(isBackFromBackground) and 1 into clearing caches and calling startLogin(false).
     * An upstream error prints its stack trace and ends the collection without any status.
     */
    private fun loadRemoteSession(isBackFromBackground: Boolean) {
        AppModule.prepare()
        coroutineScope.launch {
            login.loginStatusFlow
                .catch { ErrorPrinter.print(this, it) }
                .flowOn(Dispatchers.IO)
                .collect(
                    ProgressCollector(
                        sharedPrefs,
                        loginActions,
                        { retryLogin(it) },
                        { startLogin(it) },
                        isBackFromBackground
                    )
                )
        }
    }

    /**
     * Session, caches and the Zenvoto client are reset before choosing the next step. For demo
     * flavors, a failed switch fetches a base URL from the first secret-code value and retries
     * once, only if it is not blank.
     */
    private fun logout() {
        // All steps run in sequence inside one coroutine, so the session and caches are cleared
        // before Zenvoto is stopped and restarted. The cookie handler and provisions are also
        // reset before the demo switch is tried.
        coroutineScope.launch {
            loginActions.setProgressVisible(true)

            utilitiesDataAccess.clearSession()
            sharedPrefs.clearCaches()

            zenvotoHelper.stop()
            zenvotoHelper.start()

            ensureCookieManager()
            provisionRepository.reset()
            if (flavorConstants.isDemoUsers()) {
                try {
                    createSapiUseCase().execute(loginActions.isTablet())
                    updateLoginView(false)
                } catch (ex: Exception) {
                    // Uses the first value of secretCodeFlow as the new base URL, then checks it
                    // before making the single retry.
                    baseUrlHelper.setBaseUrl(login.secretCodeFlow.takeFirst())
                    if (baseUrlHelper.getBaseUrl().isNotBlank()) {
                        createSapiUseCase().execute(loginActions.isTablet())
                        updateLoginView(false)
                    }
                }
            } else {
                view.showChooseLoginType(getLoginMethods())
            }
        }
    }

    /**
     * Pairs with an automatic login type chosen by the tablet flag. The result goes to the handler
     * with code 1, while device selection and activity results pass 0.
     */
    fun startPairing() {
        disposables.add(
            paringTransaction.loginWithAutoType(loginActions.isTablet())
                .subscribe(
                    { pairHash -> baseLoginChallengeHandler.handleResult(pairHash, 1) },
                    LoginThrowablePrinter::invoke
                )
        )
    }

    /**
     * Returns the single lazy instance, so both calls in logout's fallback use the same use case.
     */
    private fun createSapiUseCase() = sapiLogoutToDemoUseCase

    /**
     * Entry point for pair hashes read from activity results; they are handled with code 0.
     */
    fun handlePairHash(pairHash: PairHash) {
        baseLoginChallengeHandler.handleResult(pairHash, 0)
    }

    /**
     * Order: progress hidden, onLoginResult, then finishLogin(true).
     */
    private fun updateLoginView(isLogInAction: Boolean) {
        loginActions.setProgressVisible(false)
        view.onLoginResult(isLogInAction)
        view.finishLogin(true)
    }

    /**
     * Provisions finish loading inside the coroutine before finishLogin reads areMembersEnabled
     * from preferences.
     */
    private fun loadProfile() {
        coroutineScope.launch {
            profileController.loadProvisions()
            finishLogin(sharedPrefs.areMembersEnabled)
        }
    }

    private fun analyticsTracker() = AppComponentProvider.getAnalyticsTracker()

    /**
     * Stores the member id ("0" when null) before logging in. HTTP failures pass their parsed
     * message to handleLoginError, and other throwables pass an empty string, which ends in the
     * generic error. NorvatorErrorResult passes its own message, success calls
     * updateLoginView(true), and any other result does nothing.
     */
    private fun refreshSession(sessionId: String?) {
        coroutineScope.launch {
            sharedPrefs.memberId = sessionId ?: "0"
            when (val result = tvApiSessionHandler.login()) {
                is ErrorResult -> {
                    val throwable = result.throwable
                    val httpError = if (throwable is HttpException) {
                        UHttpError.getHttpError(throwable).message
                    } else ""
                    handleLoginError(httpError)
                }
                is NorvatorErrorResult -> handleLoginError(result.error.message)
                is SuccessResult -> updateLoginView(true)
                else -> {}
            }
        }
    }

    /**
     * finishLogin is only called from loadProfile, so sessionName is always null and
     * UserInfoCollector falls back to the stored user name. collect suspends until the user-info
     * flow completes, so getMessages runs only after that. navigateAfterLogin is called right away
     * and does not wait for this coroutine.
     */
    private fun finishLogin(areMembersEnabled: Boolean, sessionName: String? = null) {
        webRequest.reset()
        if (flavorConstants.isFirebase()) {
            remoteConfigProvider.fetchConfig()
        }

        if (flavorConstants.isFeatureM7Fcm()) {
            view.initFirebase()
        }

        coroutineScope.launch(Dispatchers.IO) {
            userInfoProvider.userInfo.collect(
                UserInfoCollector(
                    analyticsTracker = { analyticsTracker() },
                    zenvotoHelper = zenvotoHelper,
                    sharedPrefs = sharedPrefs,
                    sessionName = sessionName
                )
            )
            zenvotoHelper.getMessages()
        }
        navigateAfterLogin(areMembersEnabled)
    }

    /**
     * Shows member selection when this is not a relogin and the use case is enabled. Otherwise it
     * clears the session if members are disabled, then refreshes using the stored member id.
     */
    private fun navigateAfterLogin(areMembersEnabled: Boolean) {
        if (shouldSelectMember()) showMemberSelection() else {
            if (!areMembersEnabled) {
                sharedPrefs.clearSession()
            }
            refreshSession(sharedPrefs.memberId)
        }
    }

    /**
     * Both conditions must hold: a relogin always skips member selection.
     */
    private fun shouldSelectMember() = !view.isReLogin && memberSelectionUseCase.isEnabled()

    private fun showMemberSelection() {
        view.openMembersSelection()
    }

    /**
     * Only the exact message "No such member" resets and restarts login. Any other text, including
     * an empty string, shows the generic error.
     */
    private fun handleLoginError(message: String) {
        when (message) {
            "No such member" -> resetAndReturn()
            else -> loginActions.showError()
        }
    }

    /**
     * Non-null data from the retrying login goes on to loadProfile. Otherwise it publishes a
     * backoff of (null, -1L) and shows an OSD retry using the response's label, or
     * "sg.ui.error.something.wrong" if there is none. The OSD's launcher calls retryLogin again
     * with the same flag, and the flag is only ever passed along, never read.
     */
    private fun retryLogin(flag: Boolean) {
        coroutineScope.launch {
            val response = tvApiSessionHandler.login(handleRetry = true)
            if (response.getData() != null) {
                loadProfile()
            } else {
                backoffEvent.publishBackoff(BackoffOSDData(null, -1L))
                view.showOsdError(RetryOSDData(
                    response.getNotificationLabel() ?: "sg.ui.error.something.wrong",
                    ReloginLauncher(coroutineScope, backoffEvent, { retryLogin(it) }, flag)
                )
                )
            }
        }
    }

    /**
     * Clears the session first, so startLogin starts from a cleared session rather than a stale
     * one.
     */
    private fun resetAndReturn() {
        sharedPrefs.clearSession()
        startLogin(false)
    }

    /**
     * Installs a process-wide CookieManager with the default in-memory store that accepts all
     * cookies. This happens only when no default handler exists, so repeated calls keep the first
     * one.
     */
    private fun ensureCookieManager() {
        if (CookieHandler.getDefault() != null) return
        CookieHandler.setDefault(CookieManager(null, CookiePolicy.ACCEPT_ALL))
    }

    companion object
}
