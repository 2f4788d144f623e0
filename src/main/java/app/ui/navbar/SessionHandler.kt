/*
 * Keeps the app's login session: it builds login requests from device info, stored preferences and
 * SSO or SAPI tokens, sends them through TvApi, and writes a successful answer back into
 * AppPreferences, the message queue connection and the caches. Calls enter through login or
 * fetchAccessToken, pass refreshSession (which may hand off to reRequestProvisionUseCase) and
 * reach loginWithRetry, whose request runs while the SessionLock is held. handleLoginResult then
 * runs outside the lock and, for error results, may wait out a backoff, log out or call login
 * again with a higher invocationCount. The current token lives in expirableToken, and backoffValue
 * is shared so that waiting callers size their waits to an active backoff. Message queue notices
 * and "sessionChanged" broadcasts are observed from construction onward.
 */
package app.ui.navbar

import android.content.Intent
import android.util.Log

import app.di.module.AppPreferences
import app.di.module.BroadcastIntentMap
import app.di.core.SessionLock
import app.di3.AppComponent
import app.di3.LoginComponent
import app.helpers.CollectionUtils
import app.helpers.takeFirst
import app.login.di.SessionProvisionProvider
import app.login2.DeviceInfoProvider
import app.messagequeue.MessageQueueClient
import app.stopmarker.LoginRepository
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.BackoffOSDData
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.login.SSOToken
import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.parentalControl.PGIconType
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.getSsoTokenStrategy
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.provision.LoginParameters
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import app.norvator.tv.norvator.model.tvapi.provision.auth.TokenStrategyType
import cache.CacheRegistry
import features.AppConfigProvider
import zenvoto.ZenvotoApi
import network.BaseUrlHelper
import api.TvApi

import java.net.CookieHandler
import java.net.URI
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import pvr.ContentItem
import v3.PvrVariantConverter

/**
 * Both observers are started from init, so collection begins as soon as an instance exists and
 * runs in scope for its whole life.
 */
class SessionHandler(
  private val sharedPrefs: AppPreferences,
  private val deviceInfoProvider: DeviceInfoProvider,
  private val platformProvider: PlatformProvider,
  private val zenvotoHelper: ZenvotoApi,
  private val cacheCleaner: CacheRegistry,
  private val api: TvApi,
  private val featureLevel: Int,
  private val sessionProvisionProvider: SessionProvisionProvider,
  private val backoffEvent: BackoffEvent,
  private val loginGlobalEvent: MutableStateFlow<String>,
  private val baseUrlHelper: BaseUrlHelper,
  private val paringTransaction: LoginRepository,
  private val messageQueue: MessageQueueClient,
  private val broadcastIntentMap: BroadcastIntentMap,
  private val componentProvider: LoginComponent,
  private val dataProvider: AppComponent,
  private val reRequestProvisionUseCase: ReRequestProvisionUseCase,
  flavorConstants: AppConfigProvider
) : SessionHandler2 {

  /**
   * Converts with truncation, so 4500 ms becomes 4 seconds on the on-screen backoff.
   */
  private fun createBackoffData(backoffInMillis: Long, message: String): BackoffOSDData {
    val seconds = TimeUnit.MILLISECONDS.toSeconds(backoffInMillis)
    return BackoffOSDData(message, seconds)
  }

  /**
   * A getter rather than a stored field, so the tracker is asked for anew on each use.
   */
  private val accountData
    get() = dataProvider.getAnalyticsTracker()
  /**
   * Held only around the login request in loginWithRetry; login and fetchAccessToken check it to
   * wait out a request already in flight.
   */
  private val lock: SessionLock = SessionLock()
  private val brand = flavorConstants.getAppsFlyerKey()
  /**
   * Milliseconds; raised to the server's backoff while handleBackoffError waits and reset to 5000
   * afterwards, so waiters in login and fetchAccessToken wait that long plus one second.
   */
  private var backoffValue = 5000L
  private val _logOutEvent = MutableSharedFlow<AuthenticationApi>()
  /**
   * SupervisorJob keeps one failing collector from cancelling the others started in this scope.
   */
  private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
  /**
   * replay = 1 lets a subscriber that arrives after a login still receive the latest login signal.
   */
  override val logInEvent = MutableSharedFlow<Unit>(replay = 1)
  override val logOutEvent = LogOutEvent(_logOutEvent)
  /**
   * Starts empty, so token is null and isLoggedIn is false until handleLoginSuccess stores the
   * first token.
   */
  private var expirableToken = Expirable<String?>(null)

  init {
    observeSessionChanges()
    observeQueueNotifications()
  }

  /**
   * The message queue's notices for the devices and favourites, which keep no listener of their own: their caches are
   * dropped, and the favourites are read again as a "favoritesChanged" push has them.
   */
  private fun observeQueueNotifications() {
    messageQueue.observeNotifications(NotifySource.DEVICES).onEach { cacheCleaner.clearCaches(CacheType.Devices) }.launchIn(scope)
    messageQueue.observeNotifications(NotifySource.FAVOURITES).onEach {
      cacheCleaner.clearCaches(CacheType.Favourites)
      broadcastIntentMap.getIntentData("favoritesChanged").postValue(Intent("favoritesChanged"))
    }.launchIn(scope)
  }

  /**
   * Asks the default CookieHandler for the request headers it would add for the base URL; true
   * only if a "Cookie" header comes back, and false when no handler is installed.
   */
  private fun hasSessionCookie(): Boolean {
    val baseURL = URI(baseUrlHelper.getBaseUrl())
    return CookieHandler.getDefault()?.get(baseURL, emptyMap())
      ?.keys?.any { it == "Cookie" } == true
  }

  /**
   * The stored "-1" is sent as "0"; any other value, null included, passes through unchanged.
   */
  private fun getStoredSessionId(): String? {
    val id = sharedPrefs.memberId
    return if (id == "-1") "0" else id
  }

  /**
   * Provision data carried by the given session wins; the stored provision's session is the
   * fallback.
   */
  private fun getProvisionData(sessionProperties: SessionProperties?): String? =
    (sessionProperties?.provisionData
      ?: sessionProvisionProvider.getProvision()?.session?.provisionData)

  /**
   * Returns ssoRefresh only once forcedRefreshDelay has passed since the last successful login;
   * with a delay of 0 the guard only holds while the stored timestamp is ahead of getNow(), so
   * ssoRefresh passes straight through.
   */
  private fun shouldRefreshSession(ssoRefresh: Boolean, forcedRefreshDelay: Int): Boolean {
    val lastCacheTimeInSeconds = sharedPrefs.successfulSessionTimestamp
    val currentTimeInSeconds = getNow()

    if (lastCacheTimeInSeconds + (forcedRefreshDelay * 1000L) > currentTimeInSeconds) {
      return false
    }
    return ssoRefresh
  }

  /**
   * Parameters are positional, so the order must match LoginParameters; the null slots are fields
   * this handler never fills.
   */
  private fun buildLoginParameters(
    sapiTokenValue: String?, ssoToken: SSOTokenStrategy?,
    sessionProperties: SessionProperties?,
    featureLevel: Int, sendOldToken: Boolean, removeDevice: String?, ssoRefresh: Boolean
  ): LoginParameters {
    val deviceInfo = deviceInfoProvider.getDeviceInfo()
    val ssoToken1 = ssoToken?.getToken(TokenStrategyType.SSO)
    val refreshToken = ssoToken?.getToken(TokenStrategyType.REFRESH)
    val m7ssoToken = ssoToken?.getToken(TokenStrategyType.M7SSO)

    val deviceModel = deviceInfo.deviceModel
    val appVersion = deviceInfo.appVersion
    val osVersion = deviceInfo.osVersion
    val deviceId = deviceInfo.deviceSerial
    val deviceType = deviceInfo.deviceType
    val deviceVendor = deviceInfo.deviceOem

    val sessionBrand = sessionProperties?.brand ?: brand
    // loginWithRetry expires the token before calling here, so expiredValue is what supplies the
    // previous token in that case.
    val oldToken = if (sendOldToken) (expirableToken.value ?: expirableToken.expiredValue) else null
    val existingSession = getStoredSessionId()
    val provisionData = getProvisionData(sessionProperties)
    val osLang = deviceInfo.language
    val deviceName = deviceInfo.devicePrettyName
    val platform = platformProvider.getPlatform()

    return LoginParameters(
      deviceType,
      deviceModel,
      null,
      deviceId,
      deviceVendor,
      null,
      osVersion,
      appVersion,
      deviceName,
      null,
      existingSession,
      null,
      null,
      null,
      sapiTokenValue,
      ssoToken1,
      m7ssoToken,
      null,
      refreshToken,
      removeDevice,
      oldToken,
      sessionBrand,
      platform,
      provisionData,
      featureLevel,
      osLang,
      ssoRefresh
    )
  }

  /**
   * Null when no SSO token is stored, which makes loginWithRetry fall to the SAPI branch or to an
   * error.
   */
  private fun loadSsoTokenStrategy(): SSOTokenStrategy? {
    return sharedPrefs.ssoToken?.let {
      CollectionUtils.toSsoStrategy(sessionProvisionProvider.getProvision(), it)
    }
  }

  private suspend fun loadTokenAndSession(): Pair<SSOToken, SessionProperties?> {
    val ssoCredentials = paringTransaction.fetchSsoToken()
    val session = sessionProvisionProvider.loadProvision()?.session
    return ssoCredentials to session
  }

  /**
   * Success stamps the session time and stores the answer; a NorvatorErrorResult is sorted by its
   * content; any other result, such as an ErrorResult, is returned unchanged.
   */
  private suspend fun handleLoginResult(
    tvApiSsoToken: SSOTokenStrategy?,
    sessionProperties: SessionProperties?,
    sendOldToken: Boolean,
    invocationCount: Int,
    removeDevice: String?,
    handleRetry: Boolean,
    it: Result<TvApiLoginResult>
  ): Result<TvApiLoginResult> {
    if (it is SuccessResult) {
      sharedPrefs.successfulSessionTimestamp = getNow()
      return handleLoginSuccess(it)
    } else if (it is NorvatorErrorResult) {
      val error = it.error
      var ssoToken = tvApiSsoToken
      val errorCode = error.message
      accountData.trackMessage(errorCode)
      // The lambda reads the var ssoToken when it runs, so a replacement strategy found in the
      // error below is what the retry uses.
      val retry = suspend { login(ssoToken, sessionProperties, sendOldToken, invocationCount + 1, removeDevice) }
      // A token delivered inside the error replaces the stored one before the retry is attempted.
      getSsoTokenStrategy(error)?.also { token ->
        sharedPrefs.ssoToken = token.token
        ssoToken = token
      }

      error.ssoToken?.also { token ->
        sharedPrefs.ssoToken = token
      }

      return when {
        // Clears the stored session, waits out the backoff, then retries; with invocationCount 18
        // the check is 19 < 20 and login runs again, with 19 it is 20 and the original error is
        // returned, so at most 20 attempts are made.
        errorCode == "No such member" -> {
          clearAndHandleError(it).apply {
            // Unless the caller handles retries, retry until the invocation limit and then return the original error
            if (!handleRetry) {
              return if (invocationCount + 1 < 20) retry() else it
            }
          }
        }

        // A device list in the error's solution is returned as is, with no backoff, retry or
        // logout.
        error.solution?.deviceList != null -> it
        error.logOut -> {
          logOut()
          it
        }

        else -> {
          // When handleRetry is true, the value returned is the copy from handleBackoffError with
          // logOut set, not the original error.
          handleBackoffError(it).apply {
            // Unless the caller handles retries, retry until the invocation limit and then return the original error
            if (!handleRetry) {
              return if (invocationCount + 1 < 20) retry() else it
            }
          }
        }
      }
    }

    return it
  }

  /**
   * Only consulted when no session cookie exists: status 1 always logs out, 2 logs out only
   * without a token, and the status is returned; with a cookie the answer is 0.
   */
  private suspend fun runLoginCheck(): Int {
    return if (!hasSessionCookie()) {
      val result = componentProvider.getSecretRepository().loginStatusFlow.takeFirst()
      when (result) {
        1 -> logOut()
        2 -> if (!isLoggedIn) logOut()
      }
      result
    } else {
      0
    }
  }

  private suspend fun loginWithSso(sendOldToken: Boolean): Result<TvApiLoginResult> {
    return ApiCallWrapper.safeApiCall {
      val result = runLoginCheck()

      // Any non-zero status stops the SAPI path before a token is fetched or a login request is
      // sent.
      if (result != 0) {
        throw Throwable("Error login response")
      }

      val (ssoToken, session) = loadTokenAndSession()
      loginWithToken(ssoToken.ssoToken, sessionProperties = session, sendOldToken = sendOldToken)
    }
  }

  private suspend fun loginWithSsoToken(
    ssoToken: SSOTokenStrategy,
    sessionProperties: SessionProperties?,
    sendOldToken: Boolean,
    removeDevice: String?,
    ssoRefresh: Boolean
  ): Result<TvApiLoginResult> {
    return ApiCallWrapper.safeApiCall {
      loginWithToken(null, ssoToken, sessionProperties, sendOldToken, removeDevice, ssoRefresh)
    }
  }

  /**
   * Each broadcast runs fetchAccessToken, which blocks this IO coroutine until a login finishes.
   */
  private fun observeSessionChanges() {
    scope.launch {
      broadcastIntentMap.observe("sessionChanged").collect { fetchAccessToken() }
    }
  }

  /**
   * Unlisted and null country codes fall back to Nicam.
   */
  private fun getPgIconType(countryCode: String?): PGIconType = when (countryCode) {
    "RO" -> PGIconType.CNC
    "VN" -> PGIconType.Vietnam
    "AT", "DE" -> PGIconType.FSK
    else -> PGIconType.Nicam
  }

  /**
   * A server backoff of 30 seconds gives 30000 ms; without one, 5000 ms is used.
   */
  private suspend fun handleBackoffError(it: NorvatorErrorResult<TvApiLoginResult>): NorvatorErrorResult<TvApiLoginResult> {
    backoffValue = (it.error.backoff?.toLong()?.times(1000) ?: 5000)
    waitForBackoff(createBackoffData(backoffValue, it.error.label ?: it.error.message), backoffValue)
    backoffValue = 5000L
    // The caller gets a copy marked logOut, leaving the original error untouched for the retry
    // branches.
    return it.copy(error = it.error.copy(logOut = true))
  }

  private suspend fun clearAndHandleError(it: NorvatorErrorResult<TvApiLoginResult>): NorvatorErrorResult<TvApiLoginResult> {
    sharedPrefs.clearSession()
    return handleBackoffError(it)
  }

  /**
   * Stores the account fields from the answer, then connects the message queue, clears caches as
   * asked and signals the login.
   */
  private fun handleLoginSuccess(result: SuccessResult<TvApiLoginResult>): Result<TvApiLoginResult> {
    val data = result.data
    val getToken = data.expirableToken
    expirableToken = getToken
    sharedPrefs.hasConsentBeenGiven = data.hasConsentBeenGiven
    sharedPrefs.isDemoUser = data.demo ?: false
    sharedPrefs.userName = data.userName
    sharedPrefs.communityName = data.communityName.orEmpty()
    sharedPrefs.brandNameFromLogin = data.brandName.orEmpty()
    sharedPrefs.resellerId = data.resellerId
    sharedPrefs.userLogin = data.userLogin
    sharedPrefs.userGUID = data.userGUID
    sharedPrefs.countryCode = data.countryCode
    sharedPrefs.setSecretKey(data.countryCode)
    sharedPrefs.pgIconType = getPgIconType(data.countryCode)

    data.lang?.also {
      sharedPrefs.languageCode = it
    }

    // The SSO token is preferred; the refresh token is stored only when the answer has no SSO
    // token.
    data.ssoToken?.also {
      sharedPrefs.ssoToken = it
    } ?: data.refreshToken?.also {
      sharedPrefs.ssoToken = it
    }

    sharedPrefs.userStatus = data.params?.userStatus
    // A missing interval defaults to 120 seconds, stored as 120000 ms.
    sharedPrefs.fingerprintTimeIntervalMillis = (
      TimeUnit.SECONDS.toMillis(data.params?.fingerprintTimeInterval?.toLong() ?: 120))
    sharedPrefs.fingerprintKey = data.params?.fingerprintKey
    sharedPrefs.fingerprintIsAliveUrl = data.params?.fingerprintIsAliveUrl
    sharedPrefs.fingerprintKeyGenDate = data.params?.fingerprintKeyGenDate ?: 0
    sharedPrefs.userSubscriberId = data.params?.userSubscriberId
    // The account's recorders; no choice between them is offered, so the first one is the chosen one
    sharedPrefs.supportedPvrVariants = PvrVariantConverter.deserialize(data.params?.pvrVariants.orEmpty())
    sharedPrefs.chosenPvrVariant = sharedPrefs.supportedPvrVariants.firstOrNull() ?: ContentItem.NONE

    messageQueue.setToken(getToken)
    // The session's message queue: a wss address with a [TOKEN] placeholder for the token above.
    data.webSocketUrl?.let { sharedPrefs.webSocketUrl = it }
    // Connects with the stored address, so an answer without one reuses the address from an
    // earlier login.
    sharedPrefs.webSocketUrl?.let { messageQueue.connect(it) }

    // reload clears every cache; update, checked only when reload is not true, clears just the
    // entitlements.
    if (result.data.reload == true) {
      cacheCleaner.clearCaches()
    } else if (result.data.update == true) {
      cacheCleaner.clearCaches(CacheType.Entitlements)
    }

    logInEvent.tryEmit(Unit)
    return result
  }

  /**
   * If a backoff is already shown, only its remaining seconds are waited and nothing new is
   * emitted; otherwise this backoff is shown, waited out in full and then cleared.
   */
  @Suppress("MagicNumber")
  private suspend fun waitForBackoff(backoffData: BackoffOSDData, backoffValue: Long) {
    if (backoffEvent.activeBackoff() != null) {
      backoffEvent.remainingSeconds()?.takeIf { it.toLong() > 0 }?.run {
        val millis = TimeUnit.SECONDS.toMillis(toLong())
        delay(millis)
      }
    } else {
      backoffEvent.emitBackoff(backoffData)
      delay(backoffValue)
      backoffEvent.emitBackoff(null)
    }
  }

  /**
   * Sends the request with the given tokens and publishes the community name before returning the
   * raw answer; failures are left to the safeApiCall wrapping it.
   */
  @Suppress("MagicNumber", "LongParameterList", "MaxLineLength")
  private suspend fun loginWithToken(
    sapiTokenValue: String? = null, ssoToken: SSOTokenStrategy? = null, sessionProperties: SessionProperties?,
    sendOldToken: Boolean = false, removeDevice: String? = null, ssoRefresh: Boolean = false
  ): TvApiLoginResult {
    val sapiToken = sapiTokenValue?.asTvApiSapiToken()
    val params = buildLoginParameters(sapiToken, ssoToken, sessionProperties, featureLevel, sendOldToken, removeDevice, ssoRefresh)
    val result = api.login(params)
    result.communityName?.let { loginGlobalEvent.emit(it) }
    return result
  }

  /**
   * Swaps the three-character "oro" prefix for "sol"; the string must have at least three
   * characters, as substring throws otherwise.
   */
  private fun String.asTvApiSapiToken(): String {
    return if (substring(startIndex = 0, endIndex = 3) == "oro") {
      "sol" + substring(startIndex = 3)
    } else {
      this
    }
  }

  override val token: String?
    get() {
      return expirableToken.value
    }

  override fun expireToken() {
    expirableToken.expireNow()
  }

  /**
   * A blank token counts as logged out.
   */
  override val isLoggedIn: Boolean
    get() = token.isNullOrBlank().not()

  /**
   * The logoutInProgress flag makes a call that arrives during a running logout return without
   * doing anything.
   */
  override suspend fun logOut(withoutEmit: Boolean) {
    if (backoffEvent.logoutInProgress().value.not()) {
      backoffEvent.logoutInProgress().emit(true)
      expireToken()
      sharedPrefs.clearCaches()
      zenvotoHelper.stop()
      zenvotoHelper.start()

      if (!withoutEmit) {
        withContext(Dispatchers.IO) {
          sharedPrefs.getAuthentication()?.let { _logOutEvent.emit(it) }
        }
        // Unless withoutEmit is set, the flag stays raised for DEFAULT_LOGOUT_DELAY after the
        // logout event, holding off further logouts for that time.
        delay(DEFAULT_LOGOUT_DELAY)
      }

      backoffEvent.logoutInProgress().emit(false)
    }
  }

  /**
   * When TVAPI is in use and a token is available but no provision data, the re-request use case
   * gets the first try; a null from it, or any other case, goes to loginWithRetry.
   */
  override suspend fun refreshSession(
    ssoToken: SSOTokenStrategy?,
    sessionProperties: SessionProperties?,
    sendOldToken: Boolean,
    invocationCount: Int,
    removeDevice: String?,
    ssoRefresh: Boolean,
    forcedRefreshDelay: Int,
    handleRetry: Boolean
  ): Result<TvApiLoginResult> {
    val tvApiSsoToken = ssoToken ?: loadSsoTokenStrategy()

    val result = when {
      sharedPrefs.getAuthentication() == AuthenticationApi.TVAPI && tvApiSsoToken != null &&
        getProvisionData(sessionProperties).isNullOrBlank() ->
        reRequestProvisionUseCase.execute(
          sessionHandler = this,
          ssoToken = ssoToken,
          properties = sessionProperties,
          sendOldToken = sendOldToken,
          invocationCount = invocationCount,
          removeDevice = removeDevice,
          ssoRefresh = ssoRefresh,
          forcedRefreshDelay = forcedRefreshDelay,
          handleRetry = handleRetry
        )

      else -> null
    }

    return result ?: loginWithRetry(
      ssoToken,
      sessionProperties,
      sendOldToken,
      invocationCount,
      removeDevice,
      ssoRefresh,
      forcedRefreshDelay,
      handleRetry
    )
  }

  /**
   * Waits 5 seconds on repeated attempts, sends the request under the lock, then hands the result
   * to handleLoginResult.
   */
  @Suppress("LongParameterList", "MagicNumber")
  suspend fun loginWithRetry(
    ssoToken: SSOTokenStrategy?,
    sessionProperties: SessionProperties?,
    sendOldToken: Boolean,
    invocationCount: Int,
    removeDevice: String?,
    ssoRefresh: Boolean,
    forcedRefreshDelay: Int,
    handleRetry: Boolean
  ): Result<TvApiLoginResult> {
    // Repeated attempts wait before logging in again
    if (invocationCount > 0) {
      delay(5000)
    }
    lock.lock()
    val tvApiSsoToken: SSOTokenStrategy?
    val result: Result<TvApiLoginResult>
    try {
      // Expiring first makes token and isLoggedIn report no session while the request is in
      // flight.
      expireToken()
      tvApiSsoToken = ssoToken ?: loadSsoTokenStrategy()
      val authenticationApi = sharedPrefs.getAuthentication()
      val refresh = shouldRefreshSession(ssoRefresh, forcedRefreshDelay)
      result = if (authenticationApi == AuthenticationApi.TVAPI && tvApiSsoToken != null) {
        loginWithSsoToken(tvApiSsoToken, sessionProperties, sendOldToken, removeDevice, refresh)
      } else if (authenticationApi == AuthenticationApi.SAPI) {
        loginWithSso(sendOldToken)
      } else {
        ErrorResult(IllegalStateException("Don't know how to authenticate."))
      }
    } finally {
      lock.unlock()
    }
    // Runs after unlock because the retries in handleLoginResult go through login, which waits
    // while the lock is held; any exception becomes an ErrorResult.
    return try {
      handleLoginResult(tvApiSsoToken, sessionProperties, sendOldToken, invocationCount, removeDevice, handleRetry, result)
    } catch (e: Exception) {
      e.printStackTrace()
      ErrorResult(IllegalStateException("Session response cannot be handled properly."))
    }
  }

  /**
   * Waits up to 20 rounds while another login holds the lock, each sized by backoffValue plus one
   * second, then goes on to refreshSession whether or not the lock was freed.
   */
  @Suppress("NestedBlockDepth")
  override suspend fun login(
    ssoToken: SSOTokenStrategy?,
    sessionProperties: SessionProperties?,
    sendOldToken: Boolean,
    invocationCount: Int,
    removeDevice: String?,
    ssoRefresh: Boolean,
    forcedRefreshDelay: Int,
    handleRetry: Boolean
  ): Result<TvApiLoginResult> {
    return withContext(Dispatchers.IO) {
      var retryCount = 0
      while (lock.isLocked() && retryCount < 20) {
        lock.await(backoffValue + 1000)
        retryCount++
      }
      refreshSession(ssoToken, sessionProperties, sendOldToken, invocationCount, removeDevice, ssoRefresh, forcedRefreshDelay, handleRetry)
    }
  }

  /**
   * Blocks the calling thread; if a login is running it waits once and returns the token that
   * login left, otherwise it runs a full login with default arguments and returns that token, or
   * null on an exception.
   */
  @Suppress("ReturnCount")
  override fun fetchAccessToken(): String? {
    return runBlocking {
      if (lock.isLocked()) {
        lock.await(backoffValue + 1000)
        token?.also { return@runBlocking it }
      }
      try {
        login().getData()?.expirableToken?.value
      } catch (error: Exception) {
        Log.e("SessionHandler", "login exception: ${error.message}")
        null
      }
    }
  }

  companion object {
    /**
     * Milliseconds kept between emitting a logout event and lowering the logout flag.
     */
    private const val DEFAULT_LOGOUT_DELAY: Long = 2000
  }
}
