/*
 * Declares the contract for the app's stored settings as typed properties and getter/setter pairs,
 * plus three default methods built on the SharedPreferences instance exposed as preferences.
 * readPreferences runs a block of reads on the IO dispatcher and returns its result.
 * asPreferencesFlow turns the same kind of block into a Flow that re-evaluates it on every
 * preference change and emits only when the result differs. hasCredentials is derived from the two
 * token getters, and every other member is abstract, so storage keys, defaults and encoding belong
 * to the implementing class.
 */
package app.di.module

import android.content.SharedPreferences

import app.norvator.tv.norvator.model.asset.UserLabel
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackSession
import app.norvator.tv.norvator.model.login.PairHash
import app.norvator.tv.norvator.model.parentalControl.PGIconType
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.TvApiStopMarker
import app.norvator.tv.norvator.model.tvapi.response.AssetLabelResponse

import com.google.gson.Gson

import pvr.ContentItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import app.di3.Translator

/**
 * Both readPreferences and asPreferencesFlow take blocks with this interface as receiver, so a
 * block such as { isDarkMode() to getTheme() } can combine several settings into one value that is
 * read or observed as a unit.
 */
interface AppPreferences {
    var userName: String?
    var userGUID: String?
    var userLogin: String?
    var resellerId: String?
    var firebaseInstanceId: String?
    var userLabels: List<UserLabel>
    var deviceId: String?
    var languageCode: String
    var countryCode: String?

    suspend fun <T> readPreferences(prefs: AppPreferences.() -> T): T =
        withContext(Dispatchers.IO) {
            // The block runs with this object as receiver on Dispatchers.IO, so a read that waits
            // for the preference file to load does not block the caller's thread. The caller
            // suspends until the block returns and gets its result as is.
            prefs()
        }

    suspend fun translate(translator: Translator, key: String): String

    /**
     * asPreferencesFlow registers its listener on this object and later unregisters through a
     * second read of it inside awaitClose. The getter must therefore return the same instance
     * every time, or the unregister call would target a different object and the listener would
     * stay attached.
     */
    val preferences: SharedPreferences

    /**
     * asPreferencesFlow calls neither this method nor registerOnPreferenceChangeListener. It
     * registers directly on preferences, so flows built there do not pass through either
     * registration method.
     */
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)

    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)

    fun setAdsEnabled(enabled: Boolean)

    fun clearSession()

    fun setCustomerName(name: String)

    fun isHdEnabled(): Boolean

    fun isDownloadsEnabled(): Boolean

    fun setBrandId(brand: String)

    fun getMaxBitrate(): Int

    fun setSubscribed(subscribed: Boolean)

    fun getPlayerBuffer(): Int

    fun isLiveEnabled(): Boolean

    fun setOperatorId(id: String)

    fun getSubscriptionExpiry(): Long

    fun isAutoRefresh(): Boolean

    fun setRememberMe(remember: Boolean)

    fun isRememberMe(): Boolean

    fun setLastSeen(ts: Long)

    fun setAnalyticsEnabled(enabled: Boolean)

    fun setRetryAttempts(count: Int)

    fun setTheme(theme: String?)

    fun getLastRefreshTime(): Long

    fun getDataUsage(): Long

    fun getDownloadSessions(): List<DownloadPlaybackSession>

    fun isPinRequired(): Boolean

    fun setLastPlayTime(time: Long)

    fun setAutoResume(auto: Boolean)

    fun isProfileSelected(): Boolean

    fun getSubscriptionTier(): String?

    fun setAppLanguage(lang: String)

    fun getDeviceModel(): String?

    fun getBillingId(): String?

    fun isBackgroundPlay(): Boolean

    fun setSafeSearch(enabled: Boolean)

    fun isSubscribed(): Boolean

    fun getStopMarker(): TvApiStopMarker?

    fun setDeviceKey(key: String)

    fun setUserSubscription(sub: String)

    fun setBiometricEnabled(enabled: Boolean)

    fun isOfflineMode(): Boolean

    fun getBitrateLimit(): Int

    fun setAutoplay(autoplay: Boolean)

    fun isAutoplayEnabled(): Boolean

    fun getPageSize(): Int

    fun getSystemLanguage(): String?

    fun setStreamUrl(url: String?)

    fun setLocationId(id: String)

    fun setMaintenanceMode(enabled: Boolean)

    fun setAdId(id: String)

    fun setFavoriteIds(ids: List<String>)

    fun isChildMode(): Boolean

    fun getApiKey(): String?

    fun resetOnboarding()

    fun setTimeZone(tz: String)

    fun setSortOrder(order: Int)

    fun setMarket(market: String)

    fun setFirstLaunchTime(time: Long)

    fun getHeaders(): Map<String, String>

    fun getLastAppVersion(): String?

    fun setFavoriteItems(items: List<ContentItem>)

    fun getDeviceName(): String?

    fun setTokenExpiry(expiry: Long)

    fun getFavoriteIds(): List<String>

    fun getCarrierName(): String?

    fun setLaunchCount(count: Int)

    fun setBackgroundSync(sync: Boolean)

    fun getCarrier(): String?

    fun getPinAttempts(): Int

    fun setProfileId(id: String)

    fun getOperatorName(): String?

    fun getAudioLanguage(): String?

    fun resetPreferences()

    fun isRegistered(): Boolean

    fun setSessionId(id: String)

    fun getWatchlist(): List<String>

    fun getFavoriteItems(): List<ContentItem>

    fun setCastVolume(vol: Int)

    fun setDebugMode(debug: Boolean)

    fun setPushToken(token: String)

    fun getInstallTime(): Long

    fun setCdnHost(host: String)

    fun isCastActive(): Boolean

    fun getSelectedPlanId(): String?

    fun setVersionCode(code: Int)

    fun setSessionCookie(cookie: String)

    fun isParentalLockEnabled(): Boolean

    fun setRegion(region: String)

    fun setSessionToken(token: String)

    fun setAvatarUrl(url: String)

    fun isLanguageSelected(): Boolean

    fun getLastCategory(): String?

    fun setPremium(premium: Boolean)

    fun setPairingCode(code: String)

    fun setAutoLogin(enabled: Boolean)

    fun setCastEnabled(enabled: Boolean)

    fun getVersionCode(): Int

    fun getDownloadQuality(): Int

    fun isSyncEnabled(): Boolean

    fun setSecretKey(key: String?)

    fun getLastChannelNumber(): Int?

    fun isLoggedIn(): Boolean

    fun getSecretKey(): String?

    fun clearCaches()

    /**
     * True when at least one token getter returns non-null; only null is checked, so an empty
     * string counts as present. For example, a null auth token and a session token of "abc" give
     * true, and both null gives false.
     */
    fun hasCredentials(): Boolean {
        return getAuthToken() != null || getSessionToken() != null
    }

    fun isShowIntro(): Boolean
    fun setShowIntro(show: Boolean)

    fun setPlaylistId(id: String)

    fun getLastSearch(): String?

    fun setPinRequired(required: Boolean)

    fun saveAuthentication(auth: AuthenticationApi)

    fun setVideoQuality(quality: Int)

    fun setInstallSource(source: String)

    fun getDeviceOs(): String?

    fun getChannelOrder(): String?

    fun getRegistrationId(): String?

    fun setHeaders(map: Map<String, String>)

    fun clearUserData()

    fun getDeviceEntry(): DeviceEntry?

    fun getSubscriptionId(): String?

    fun setLastChannelNumber(number: Int?)

    fun setCinemaMode(enabled: Boolean)

    fun isTrackingEnabled(): Boolean

    fun isDataSaver(): Boolean

    /** The user turned the update prompt's setting on. */
    fun isAdsBlocked(): Boolean

    fun isOnboardingDone(): Boolean

    fun getPinCode(): String?

    fun getPartnerId(): String?

    fun getPinnedTab(): String?

    fun setFavoriteChannelIds(ids: List<Int>)

    fun getTokenExpiry(): Long

    fun saveDownloadSession(session: DownloadPlaybackSession)

    fun isFirstLaunch(): Boolean

    fun getChannelId(): String?

    fun getAppVersion(): String?

    fun setEpgUrl(url: String)

    fun getVideoQuality(): Int

    /**
     * The parameter is nullable, matching getLastUpdateTime's Long? return type, unlike
     * getLastRefreshTime and getLastSyncTime, which return a plain Long.
     */
    fun setLastUpdateTime(time: Long?)

    fun setPlaybackLocked(locked: Boolean)

    fun setAudioLanguage(lang: String)

    fun setProvider(provider: String)

    fun cacheTimeout(getLong: Boolean = false): Int

    fun getOsVersion(): String?

    fun isSubtitlesEnabled(): Boolean

    fun getLastSyncTime(): Long

    fun setPlayerProfile(profile: String)

    fun getCurrentAsset(): ContentItem?

    fun setFontSize(size: Int)

    fun getSessionToken(): String?

    fun setNorvaRen(pin: String)

    fun setEpgLanguage(lang: String)

    fun setAuthToken(token: String)

    fun getEnvironment(): String?

    fun isKidsProfile(): Boolean

    fun getEpgSource(): String?

    fun getAdContainerId(): String?

    fun setWatchlist(ids: List<String>)

    fun setIntroVideoUrl(url: String)

    fun setParentalLockEnabled(enabled: Boolean)

    fun setSubtitlesEnabled(enabled: Boolean)

    fun setVibrateEnabled(enabled: Boolean)

    fun isNightMode(): Boolean

    fun setCacheSize(size: Int)

    fun setParentalIconType(icon: PGIconType)

    fun setCacheKey(key: String)

    fun getReferrer(): String?

    fun getChannelPackage(): String?

    fun setRegistrationToken(token: String)

    fun setHdEnabled(enabled: Boolean)

    fun getParentalIconType(): PGIconType?

    fun setApiKey(key: String)

    // Emits the current value first, then a new value whenever a preference change alters it.
    fun <T> asPreferencesFlow(prefs: AppPreferences.() -> T): Flow<T> = callbackFlow {
        // Holds the last value sent and is compared with != (equals), so a change that leaves the
        // block's result equal emits nothing. The variable is written only while mutex is held.
        var lastValue: T? = null
        // Serialises the initial read with every listener coroutine, so lastValue is never read
        // and written at the same time and sends cannot interleave. Because the initial read holds
        // the lock, a change that arrives meanwhile waits and is then compared against the initial
        // value rather than against null.
        val mutex = Mutex()
        // The changed key is ignored: any write to the file reruns the whole block. Each change
        // launches a coroutine in the callbackFlow's own scope on IO, so pending recomputations
        // are cancelled together with the flow.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            launch(Dispatchers.IO) {
                mutex.withLock {
                    val value = prefs()
                    // Example: with prefs = { isDarkMode() }, writing an unrelated setting fires
                    // the listener, the block still returns false, false equals lastValue, and
                    // nothing is sent. Turning dark mode on gives true, which differs, so
                    // lastValue becomes true and true is emitted.
                    if (lastValue != value) {
                        lastValue = value
                        // send is called while the lock is held, so if it suspends, the other
                        // listener coroutines wait behind it and the order of emitted values
                        // follows the order in which the lock is taken.
                        send(value)
                    }
                }
            }
        }
        // Registration happens before the initial read, so a change made during that read is still
        // heard. The mutex keeps any emission caused by such a change from arriving ahead of the
        // first value.
        preferences.registerOnSharedPreferenceChangeListener(listener)
        mutex.withLock {
            // The first value is always sent, even when it is null, and is stored as lastValue
            // inside the same locked section. Listener coroutines therefore compare against what
            // the collector actually received.
            lastValue = withContext(Dispatchers.IO) {
                prefs().also { send(it) }
            }
        }
        // callbackFlow requires awaitClose. Without it the builder fails with
        // IllegalStateException when the block returns, and here it also keeps the listener
        // registered until the collector cancels, then removes it.
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    fun setNotificationsEnabled(enabled: Boolean)

    fun setProfileIcon(icon: String)

    fun setPlanName(plan: String)

    fun getEpgUrl(): String?

    fun getLastUpdateTime(): Long?

    fun setCustomHeaders(headers: Map<String, String>)

    fun clearAll()

    fun setPreviewEnabled(enabled: Boolean)

    fun setCacheTime(time: Long)

    fun setUserEmail(email: String?)

    fun setTrackingEnabled(enabled: Boolean)

    fun isDownloadOnWifi(): Boolean

    fun setUnreadCount(count: Int)

    fun setDeviceEntry(entry: DeviceEntry)

    fun setDeviceType(type: String)

    /**
     * mode is a raw Int, while the only view of it this interface offers is the read-only
     * isPairingModeZero.
     */
    fun savePairHash(pairHash: PairHash, mode: Int)

    fun setNightMode(enabled: Boolean)

    fun launchPreferences()

    fun setGcmToken(token: String)

    fun hasKey(key: String): Boolean

    fun isKeepScreenOn(): Boolean

    fun isEmailVerified(): Boolean

    fun isPremium(): Boolean

    fun getNorvaRen(): String?

    fun setProfileName(name: String)

    fun getUserAvatar(): String?

    fun getAuthentication(): AuthenticationApi?

    fun getServerUrl(): String?

    fun setLocale(lang: String)

    fun setScreenMode(mode: Int)

    fun getLastSeen(): Long

    fun getAuthToken(): String?

    fun setUserAvatar(url: String)

    fun setDeviceBrand(brand: String)

    fun getAppLanguage(): String?

    fun getLocationId(): String?

    fun getLastPlayTime(): Long

    fun setLastLanguage(lang: String)

    fun isDarkMode(): Boolean

    fun getMaxResults(): Int

    fun setPromoCode(code: String)

    fun getFavoriteChannelIds(): List<Int>

    fun getTheme(): String?

    fun setSessionKey(key: String)

    fun setMaxResults(max: Int)

    fun setStopMarker(marker: TvApiStopMarker)

    fun setDarkMode(enabled: Boolean)

    /** The TV API endpoint chosen instead of the flavour's (null: the flavour's). */
    var customerId: String?

    /** The user's market segment, sent as "tldCountry" with the URLs the translations hold. */
    var userSegment: String?

    var tvApiNode: String?

    val gson: Gson

    var isRootCheckEnabled: Boolean

    var isDeviceRooted: Boolean

    var isEmailpollEnabled: Boolean

    var emailpollUrl: String?

    var areMembersEnabled: Boolean

    var webSocketUrl: String?

    var isFirebaseEnabled: Boolean

    var isCastoolaBanneringEnabled: Boolean

    var isBanneringFeatureEnabled: Boolean

    var hasConsentBeenGiven: Boolean

    var isConsentEnabled: Boolean

    var showTvApiKeywords: Boolean

    var csatBaseUrl: String?

    var hasMissingGmsOsdBeenGiven: Boolean

    var onDemandComponentID: String

    var assetCuePoints: AssetCuePoints

    var communityName: String

    var sessionEnvironment: String?

    var brandNameFromLogin: String

    var qosPingInterval: Int

    var availableLanguages: List<String>

    var d2gBitrates: List<Int>

    var minAppVersion: Int

    var callCenterNumber: String?

    var termsAndConditionsUrl: String?

    var ssoToken: String?

    var isDemoUser: Boolean

    var authenticationApi: AuthenticationApi

    var countryFlagsBaseUrl: String?

    var translationsBaseUrl: String?

    var translationsUATEnabled: Boolean

    var assetLabels: List<AssetLabelResponse>

    var preferredAudio: List<String>

    var userStatus: String?

    var fingerprintTimeIntervalMillis: Long

    var fingerprintKey: String?

    var fingerprintIsAliveUrl: String?

    var fingerprintKeyGenDate: Long

    var userSubscriberId: String?

    var labelVariables: Map<String, String>

    var isPickMixEnabled: Boolean

    var defaultPgLevel: Int

    var epgFutureDays: Int

    var epgPastDays: Int

    var errorInterval: Int

    var epgBaseUrl: String

    var cacheValidityInSeconds: Int

    var smartlibEnabled: Boolean

    var smartlibService: String?

    var smartlibLogLevel: Int

    var smartlibDomainNames: String?

    var successfulSessionTimestamp: Long

    var dontAskForQuality: Boolean

    var previousSelectedQuality: String?

    var downloadOnWifiOnly: Boolean

    var displayMembersScreenAtEachStart: Boolean

    var upsellOption: String?

    var strictFFWDEnabled: Boolean

    var debugVariant: String?

    var tvapiDebugMode: Boolean

    var shouldForceReloginAfterIDXChange: Boolean

    /** A back press waiting to be taken by the login screen, which consumes it once. */
    fun hasPendingBackAction(): Boolean

    fun clearPendingBackAction()

    var castoolaBannersUrl: String?

    var entitlementsUserType: String?

    var simplifyLivePlayer: Boolean

    var loginMigration: Boolean

    var endpoint: String?

    var platform: String?

    var otpTimeStamp: Long

    var otpTimerCounting: Boolean

    var rebrandingInviteTimestamp: Long

    var rebrandImage: String?

    var selectedRegion: String?

    var selectedRegionLanguage: String?

    var selectedCountry: String?

    var baseUrl: String?

    var idxId: String?

    var isGcmTokenRegistered: Boolean

    var blockStreamViaCellular: Boolean

    var firebaseToken: String?

    val firebaseEnabledKey: String

    var chromecastId: String?

    var relatedCollectionName: String

    var episodesCollectionName: String

    var suggestionsQueryName: String

    var livetvCollectionName: String

    /**
     * The property is read-only here, and setShowWeblateKeywords is the writer this interface
     * declares for it.
     */
    val showWeblateKeywords: Boolean

    var mobileDataRestriction: Int

    var maxMembers: Int

    var memberId: String

    /**
     * This property, pairId and pairSecret have no setters in this interface. The pairing mutators
     * it does declare are savePairHash, setPairingMode and clearPairHash.
     */
    val isPairingModeZero: Boolean

    val pairId: String?

    val pairSecret: String?

    var selectedBox: DeviceEntry?

    var localTvapiStopMarker: TvApiStopMarker?

    var supportedPvrVariants: List<ContentItem>

    var chosenPvrVariant: ContentItem

    var pgIconType: PGIconType

    /**
     * Nullable, like rebrandDelay below, so readers must handle an unset value instead of assuming
     * a number.
     */
    var markerUpdateInterval: Int?

    var rebrandDelay: Long?

    val uuid: String

    val isEnvironmentOverridden: Boolean

    /**
     * These three PIN values are read-only. The interface changes them only through
     * setPinWrongTimeStampToNow, startPinGracePeriod and incrementPinWrongCounter, so callers
     * cannot assign arbitrary timestamps or counts.
     */
    val pinWrongTimeStamp: Long

    val pinGraceTimeStamp: Long

    val pinWrongCounter: Long

    fun setDiscoveryPageName(value: String?)

    fun setEpgCollectionName(value: String)

    fun setShowWeblateKeywords(show: Boolean)

    fun setMemberIsAlreadySelected(value: Boolean)

    fun selectMember(memberId: String)

    fun resetMemberSelection()

    fun setPairingMode(value: Int)

    fun clearPairHash()

    /**
     * Unlike cacheTimeout, whose getLong defaults to false, this takes the same flag with no
     * default, so every call must pass it.
     */
    fun cacheValidity(getLong: Boolean): Int

    fun disableTvapiDebugMode()

    fun setPinWrongTimeStampToNow()

    fun startPinGracePeriod()

    fun incrementPinWrongCounter()

    fun clearUserSession()

    fun registerOnPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)

    fun unregisterOnPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)

    fun updateOperatorWebLinks(newOperatorWebLinks: Map<String, String>)

    /**
     * A suspend function like translate, taking the same Translator-and-key pair, so it can only
     * be called from a coroutine. Callers must also handle its nullable result.
     */
    suspend fun getOperatorWebLink(translator: Translator, key: String): String?
}
