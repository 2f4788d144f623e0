/*
 * Persists settings, session state and device identifiers in Android SharedPreferences behind the
 * KeyValuePreferences contract. Most values are delegated properties bound to the string keys
 * declared below, and structured values are turned into JSON strings with Gson. The remaining
 * values are hand-written getters and setters on the main preferences instance, except four that
 * open a file named after their own key. Every write goes through apply(), so new values can be
 * read back at once while the disk write happens in the background. Composite operations such as
 * clearUserSession, member selection, pairing and the PIN counters combine several of these
 * single-key writes, and download sessions are collected and drained under a lock.
 */
package app.di.module

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import app.di.core.BitrateDefaults
import app.di3.Translator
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
import com.google.gson.reflect.TypeToken
import features.AppConfigProvider
import java.util.UUID
import pvr.ContentItem
import v3.PvrVariantConverter

/**
 * Android-backed implementation of KeyValuePreferences, built with the context it opens preference
 * files through and an AppConfigProvider that supplies flavor defaults for the Chromecast id and
 * the environment check.
 */
class AppPreferencesImpl(
    private val context: Context,
    private val flavorConstants: AppConfigProvider,
) : KeyValuePreferences() {

    override var tvApiNode: String? = null
    private var userOffers: Long = 0L

    /**
     * The string values below are the names stored on disk, so changing one makes previously saved
     * data unreachable under the new name. BASE_URL, IDX_ID, GCM_TOKEN and
     * BLOCK_STREAM_VIA_CELLULAR are also used as file names for getPrefs.
     */
    private val BASE_URL = "baseUrl"
    private val GCM_TOKEN = "gcmToken"
    private val SHOW_QOS = "showQoS"
    private val IDX_ID = "idxId"
    private val BLOCK_STREAM_VIA_CELLULAR = "blockStreamViaCellular"
    private val CTS_PROFILE_MATCH = "ctsProfileMatch"
    private val CTS_PROFILE_MATCH_TIME_STAMP = "ctsProfileMatchTimeStamp"
    private val QOS_BACKOFF = "qos_backoff"
    private val PIN_GRACE_TIME_STAMP = "GraceTimeStamp"
    private val PIN_WRONG_TIME_STAMP = "pinWrongTimeStamp"
    private val PIN_WRONG_COUNTER = "pinWrongCounter"
    private val WAS_SMS_LOGIN_SHOWN = "wasSmsLoginShown"
    private val PREF_DIALOG_SHOWN = "playServicesDialogShown"
    private val PREF_MOBILE_DATA_RESTRICTION = "mobileDataRestriction"
    private val FIREBASE_TOKEN = "firebaseToken"
    private val FIREBASE_INSTANCE_ID = "firebaseInstanceId"
    private val kIsRootCheckEnabled = "kIsRootCheckEnabled"
    private val kIsDeviceRooted = "kIsDeviceRooted"
    private val kIsEmailpollEnabled = "kIsEmailpollEnabled"
    private val kEmailpollUrl = "kEmailpollUrl"
    private val CHROMECAST_ID_KEY = "CHROMECAST_ID_KEY"
    private val DISCOVERY_PAGE_NAME_KEY = "DISCOVERY_PAGE_NAME_KEY"
    private val EPG_COLLECTION_NAME_KEY = "EPG_COLLECTION_NAME_KEY"
    private val RELATED_COLLECTION_NAME_KEY = "RELATED_COLLECTION_NAME_KEY"
    private val EPISODES_COLLECTION_NAME_KEY = "EPISODES_COLLECTION_NAME_KEY"
    private val SUGGESTIONS_QUERY_NAME_KEY = "SUGGESTIONS_QUERY_NAME_KEY"
    private val LIVETV_COLLECTION_NAME_KEY = "LIVETV_COLLECTION_NAME_KEY"
    private val SHOW_WEBLATE_KEYWORDS_KEY = "SHOW_WEBLATE_KEYWORDS_KEY"
    private val ANDROID_GENERATED_ID = "kGeneratedId"
    private val PREFERRED_LANGS = "epgPrefferedLangs"
    private val kSecret = "kSecret"
    private val kUnique = "kUnique"
    private val kIntroduction = "kIntroduction"
    private val kShouldEngagementDeviceIdBeMigrated = "kShouldEngagementDeviceIdBeMigrated"
    private val kPairingMode = "kPairingMode"
    private val kGoogleAccount = "kGoogleAccount"
    private val kChanGen = "chanGen"
    private val kDiUrl = "kDiUrl"
    private val kASelectedBox = "kASelectedBox"
    private val kLocalTvapiStopMarker = "kLocalTvapiStopMarker"
    private val PVR_CHOSEN_VARIANT = "PVR_CHOSEN_VARIANT"
    private val kMemberId = "kMemberId"
    private val kMaxMembers = "kMaxMembers"
    private val kAreMembersEnabled = "kAreMembersEnabled"
    private val kWebSocketUrl = "kWebSocketUrl"
    private val kUuid = "kUuid"
    private val kIsFirebaseEnabled = "kIsFirebaseEnabled"
    private val kIsCastoolaBanneringEnabled = "kIsCastoolaBanneringEnabled"
    private val kIsBanneringFeatureEnabled = "kIsBanneringFeatureEnabled"
    private val kHasConsentBeenGiven = "kHasConsentBeenGiven"
    private val kIsConsentEnabled = "kIsConsentEnabled"
    private val klangCode = "klangCode"
    private val kShowTvApiKeywords = "kShowTvApiKeywords"
    private val kCsatBaseUrl = "kCsatBaseUrl"
    private val kHasMissingGmsOsdBeenGiven = "kHasMissingGmsOsdBeenGiven"
    private val kOnDemandComponentID = "kOnDemandComponentID"
    private val kAssetCuePoints = "kAssetCuePoints"
    private val kMemberIsAlreadySelected = "kMemberIsAlreadySelected"
    private val kSupportedPvrVariants = "kSupportedPvrVariants"
    private val kMinAppVersion = "kMinAppVersion"
    private val kCallCenterNumber = "kCallCenter"
    private val kTermsAndConditionsUrl = "kTermsAndConditionsUrl"
    private val kAvailableLangs = "kAvailableLangs"
    private val kD2gBitrates = "kD2gBitrates"
    private val kSsoToken = "kSsoToken"
    private val kUserName = "kUserName"
    private val kIsDemoUser = "kIsDemoUser"
    private val kAuthenticationApi = "kAuthenticationApi"
    private val kCountryFlagsBaseUrl = "kCountryFlagsBaseUrl"
    private val kTranslationsBaseUrl = "kTranslationsBaseUrl"
    private val kTranslationsUATEnabled = "kTranslationsUATEnabled"
    private val kCommunityName = "kCommunityName"
    private val kResellerId = "kResellerId"
    private val kUserLogin = "kUserLogin"
    private val kUserGUID = "kUserGUID"
    private val kSessionEnvironment = "kSessionEnvironment"
    private val kBrandNameFromLogin = "kBrandNameFromLogin"
    private val kQosPingInterval = "kQosPingInterval"
    private val kAssetLabels = "kAssetLabels"
    private val kUserLabels = "kUserLabels"
    private val kPreferredAudio = "kPreferredAudio"
    private val kUserStatus = "kUserStatus"
    private val kFingerprintTimeInterval = "kFingerprintTimeInterval"
    private val kFingerprintKey = "kFingerprintKey"
    private val kFingerprintIsAliveUrl = "kFingerprintIsAliveUrl"
    private val kFingerprintKeyGenDate = "kFingerprintKeyGenDate"
    private val kUserSubscriberId = "kUserSubscriberId"
    private val kLabelVariables = "kLabelVariables"
    private val kOperatorWebLinks = "kOperatorWebLinks"
    private val kPickMix = "kPickMix"
    private val kDefaultPgLevel = "kDefaultPgLevel"
    private val kFutureDays = "kFutureDays"
    private val kPastDays = "kPastDays"
    private val kErrorInterval = "kErrorInterval"
    private val kEpgBaseUrl = "kEpgBaseUrl"
    private val kCacheValidityInSeconds = "kCacheValidityInSeconds"
    private val kSmartlibEnabled = "kSmartlibEnabled"
    private val kSmartlibService = "kSmartlibService"
    private val kSmartlibLogLevel = "kSmartlibLogLevel"
    private val kSmartlibDomainNames = "kSmartlibDomainNames"
    private val kSuccessfulSessionTimestamp = "kSuccessfulSessionTimestamp"
    private val kAskForQualityVisible = "kAskForQualityVisible"
    private val kPreviousSelectedQuality = "kPreviousSelectedQuality"
    private val kDownloadWifiOnly = "kDownloadWifiOnly"
    private val kDisplayMembersEachStart = "kDisplayMembersEachStart"
    private val kDownloadPlaybackReport = "kDownloadPlaybackReport"
    private val kUpsellOption = "kUpsellOption"
    private val kStrictFFWDEnabled = "kStrictFFWDEnabled"
    private val kDebugVariant = "kDebugVariant"
    private val kTvapiDebugMode = "kTvapiDebugMode"
    private val kPlatform = "kPlatform"
    private val kShouldForceReloginAfterIDXChange = "kShouldForceReloginAfterIDXChange"
    private val kCastoolaBannersUrl = "kCastoolaBannersUrl"
    private val kEntitlementsUserType = "kEntitlementsUserType"
    private val kSimplifyLivePlayer = "ksimplifyLivePlayer"
    private val kLoginMigration = "kLoginMigration"
    private val kEndpoint = "kEndpoint"
    private val kMarkerUpdateInterval = "kMarkerUpdateInterval"
    private val kPgIconType = "kPgIconType"
    private val kOtpTimeStamp = "kOtpTimeStamp"
    private val kOtpTimerCounting = "kOtpTimerCounting"
    private val kCountryCode = "kCountryCode"
    private val kRebrandingInviteTimestamp = "kRebrandingInviteTimestamp"
    private val kRebrandImage = "kRebrandImage"
    private val kRebrandDelay = "kRebrandDelay"
    private val kSelectedRegion = "kSelectedRegion"
    private val kSelectedRegionLanguage = "kSelectedRegionLanguage"
    private val kSelectedCountry = "kSelectedCountry"
    private val kPendingBackAction = "kPendingBackAction"

    /**
     * Shared Gson instance, used by localTvapiStopMarker; the other JSON converters in this class
     * build their own Gson each time they run.
     */
    override val gson: Gson = Gson()

    /**
     * Each delegated property below stores its value under the key constant passed as the first
     * argument; where a second argument is given, it is the value supplied when nothing is stored.
     */
    override var isRootCheckEnabled: Boolean by PrefDelegates.boolPrefOrFalse(kIsRootCheckEnabled)
    override var isDeviceRooted: Boolean by PrefDelegates.boolPrefOrFalse(kIsDeviceRooted)
    override var isEmailpollEnabled: Boolean by PrefDelegates.boolPrefOrFalse(kIsEmailpollEnabled)
    override var emailpollUrl: String? by PrefDelegates.stringPref(kEmailpollUrl, null)
    override var areMembersEnabled: Boolean by PrefDelegates.boolPrefOrFalse(kAreMembersEnabled)
    override var webSocketUrl: String? by PrefDelegates.stringPref(kWebSocketUrl, null)
    override var isFirebaseEnabled: Boolean by PrefDelegates.boolPrefOrFalse(kIsFirebaseEnabled)
    override var isCastoolaBanneringEnabled: Boolean by PrefDelegates.boolPrefOrFalse(kIsCastoolaBanneringEnabled)
    override var isBanneringFeatureEnabled: Boolean by PrefDelegates.boolPrefOrFalse(kIsBanneringFeatureEnabled)
    override var hasConsentBeenGiven: Boolean by PrefDelegates.boolPrefOrFalse(kHasConsentBeenGiven)
    override var isConsentEnabled: Boolean by PrefDelegates.boolPrefOrFalse(kIsConsentEnabled)
    override var languageCode: String by PrefDelegates.stringPref(klangCode, "")
    override var showTvApiKeywords: Boolean by PrefDelegates.boolPrefOrFalse(kShowTvApiKeywords)
    override var csatBaseUrl: String? by PrefDelegates.stringPref(kCsatBaseUrl, null)
    /**
     * Unlike most flags here, this one is created with true as its default argument, as are
     * downloadOnWifiOnly, displayMembersScreenAtEachStart and otpTimerCounting.
     */
    override var hasMissingGmsOsdBeenGiven: Boolean by PrefDelegates.boolPref(kHasMissingGmsOsdBeenGiven, true)
    override var onDemandComponentID: String by PrefDelegates.stringPref(kOnDemandComponentID, "ondemand")
    /**
     * CustomPreference takes a key, a default, a function that turns the value into a String for
     * storage, and one that turns the stored String back into the value; here both directions are
     * Gson JSON.
     */
    override var assetCuePoints: AssetCuePoints by CustomPreference(
        kAssetCuePoints,
        AssetCuePoints(),
        { value: AssetCuePoints -> Gson().toJson(value) },
        { json: String -> Gson().fromJson(json, AssetCuePoints::class.java) },
    )
    override var communityName: String by PrefDelegates.stringPref(kCommunityName, "")
    override var resellerId: String? by PrefDelegates.stringPref(kResellerId, null)
    override var userLogin: String? by PrefDelegates.stringPref(kUserLogin, null)
    override var userGUID: String? by PrefDelegates.stringPref(kUserGUID, null)
    override var sessionEnvironment: String? by PrefDelegates.stringPref(kSessionEnvironment, null)
    override var brandNameFromLogin: String by PrefDelegates.stringPref(kBrandNameFromLogin, "")
    override var qosPingInterval: Int by PrefDelegates.intPref(kQosPingInterval)
    override var availableLanguages: List<String> by PrefDelegates.listPref(kAvailableLangs)
    override var d2gBitrates: List<Int> by PrefDelegates.listPrefWithDefault(kD2gBitrates, BitrateDefaults.defaultBitrates())
    override var minAppVersion: Int by PrefDelegates.intPref(kMinAppVersion)
    override var callCenterNumber: String? by PrefDelegates.stringPref(kCallCenterNumber, null)
    override var termsAndConditionsUrl: String? by PrefDelegates.stringPref(kTermsAndConditionsUrl, null)
    override var ssoToken: String? by PrefDelegates.stringPref(kSsoToken, null)
    override var userName: String? by PrefDelegates.stringPref(kUserName, null)
    override var isDemoUser: Boolean by PrefDelegates.boolPrefOrFalse(kIsDemoUser)
    /**
     * Stored as the enum constant's name and read back with valueOf, which throws
     * IllegalArgumentException for a name that no longer exists. Renaming an AuthenticationApi
     * constant therefore breaks reading values saved under the old name.
     */
    override var authenticationApi: AuthenticationApi by CustomPreference(
        kAuthenticationApi,
        AuthenticationApi.SAPI,
        { value: AuthenticationApi -> value.name },
        { name: String -> AuthenticationApi.valueOf(name) },
    )
    override var countryFlagsBaseUrl: String? by PrefDelegates.stringPref(kCountryFlagsBaseUrl, null)
    override var translationsBaseUrl: String? by PrefDelegates.stringPref(kTranslationsBaseUrl, null)
    override var translationsUATEnabled: Boolean by PrefDelegates.boolPref(kTranslationsUATEnabled, false)
    /**
     * The anonymous TypeToken subclass keeps the full List<AssetLabelResponse> type at runtime, so
     * Gson builds list elements of the right class despite generic erasure; the same pattern
     * appears in the other list and map preferences.
     */
    override var assetLabels: List<AssetLabelResponse> by CustomPreference(
        kAssetLabels,
        emptyList(),
        { value: List<AssetLabelResponse> -> Gson().toJson(value) },
        { json: String ->
            Gson().fromJson<List<AssetLabelResponse>>(json, object : TypeToken<List<AssetLabelResponse>>() {}.type)
        },
    )
    override var userLabels: List<UserLabel> by CustomPreference(
        kUserLabels,
        emptyList(),
        { value: List<UserLabel> -> Gson().toJson(value) },
        { json: String -> Gson().fromJson<List<UserLabel>>(json, object : TypeToken<List<UserLabel>>() {}.type) },
    )
    override var preferredAudio: List<String> by CustomPreference(
        kPreferredAudio,
        emptyList(),
        { value: List<String> -> Gson().toJson(value) },
        { json: String -> Gson().fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type) },
    )
    override var userStatus: String? by PrefDelegates.stringPref(kUserStatus, null)
    override var fingerprintTimeIntervalMillis: Long by PrefDelegates.longPref(kFingerprintTimeInterval)
    override var fingerprintKey: String? by PrefDelegates.stringPref(kFingerprintKey, null)
    override var fingerprintIsAliveUrl: String? by PrefDelegates.stringPref(kFingerprintIsAliveUrl, null)
    override var fingerprintKeyGenDate: Long by PrefDelegates.longPref(kFingerprintKeyGenDate)
    override var userSubscriberId: String? by PrefDelegates.stringPref(kUserSubscriberId, null)
    override var labelVariables: Map<String, String> by CustomPreference(
        kLabelVariables,
        emptyMap(),
        { value: Map<String, String> -> Gson().toJson(value) },
        { json: String ->
            Gson().fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type)
        },
    )
    /**
     * Private on purpose: it is reached only through updateOperatorWebLinks, hasKey and
     * getOperatorWebLink, and each assignment rewrites the whole map as one JSON string.
     */
    private var operatorWebLinks: Map<String, String> by CustomPreference(
        kOperatorWebLinks,
        emptyMap(),
        { value: Map<String, String> -> Gson().toJson(value) },
        { json: String ->
            Gson().fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type)
        },
    )
    override var isPickMixEnabled: Boolean by PrefDelegates.boolPrefOrFalse(kPickMix)
    /**
     * Reads 1 when nothing is stored, while cacheValidityInSeconds falls back to 0, which
     * cacheValidity treats as unset.
     */
    override var defaultPgLevel: Int by PrefDelegates.intPrefWithDefault(kDefaultPgLevel, 1)
    override var epgFutureDays: Int by PrefDelegates.intPref(kFutureDays)
    override var epgPastDays: Int by PrefDelegates.intPref(kPastDays)
    override var errorInterval: Int by PrefDelegates.intPref(kErrorInterval)
    override var epgBaseUrl: String by PrefDelegates.stringPref(kEpgBaseUrl, "")
    override var cacheValidityInSeconds: Int by PrefDelegates.intPrefWithDefault(kCacheValidityInSeconds, 0)
    override var smartlibEnabled: Boolean by PrefDelegates.boolPrefOrFalse(kSmartlibEnabled)
    override var smartlibService: String? by PrefDelegates.stringPref(kSmartlibService, null)
    /**
     * A level of -1 is the value read when no log level has been stored.
     */
    override var smartlibLogLevel: Int by PrefDelegates.intPrefWithDefault(kSmartlibLogLevel, -1)
    override var smartlibDomainNames: String? by PrefDelegates.stringPref(kSmartlibDomainNames, null)
    override var successfulSessionTimestamp: Long by PrefDelegates.longPrefWithDefault(kSuccessfulSessionTimestamp, 0L)
    override var dontAskForQuality: Boolean by PrefDelegates.boolPrefOrFalse(kAskForQualityVisible)
    override var previousSelectedQuality: String? by PrefDelegates.stringPref(kPreviousSelectedQuality, null)
    override var downloadOnWifiOnly: Boolean by PrefDelegates.boolPref(kDownloadWifiOnly, true)
    override var displayMembersScreenAtEachStart: Boolean by PrefDelegates.boolPref(kDisplayMembersEachStart, true)
    override var upsellOption: String? by PrefDelegates.stringPref(kUpsellOption, null)
    override var strictFFWDEnabled: Boolean by PrefDelegates.boolPref(kStrictFFWDEnabled, false)
    override var debugVariant: String? by PrefDelegates.stringPref(kDebugVariant, null)
    override var tvapiDebugMode: Boolean by PrefDelegates.boolPref(kTvapiDebugMode, false)
    override var shouldForceReloginAfterIDXChange: Boolean by PrefDelegates.boolPref(kShouldForceReloginAfterIDXChange, false)
    override var castoolaBannersUrl: String? by PrefDelegates.stringPref(kCastoolaBannersUrl, null)
    override var entitlementsUserType: String? by PrefDelegates.stringPref(kEntitlementsUserType, null)
    override var simplifyLivePlayer: Boolean by PrefDelegates.boolPref(kSimplifyLivePlayer, false)
    override var loginMigration: Boolean by PrefDelegates.boolPref(kLoginMigration, false)
    override var endpoint: String? by PrefDelegates.stringPref(kEndpoint, null)
    override var platform: String? by PrefDelegates.stringPref(kPlatform, null)
    override var otpTimeStamp: Long by PrefDelegates.longPrefWithDefault(kOtpTimeStamp, 0L)
    override var otpTimerCounting: Boolean by PrefDelegates.boolPref(kOtpTimerCounting, true)
    override var countryCode: String? by PrefDelegates.stringPref(kCountryCode, null)
    /**
     * A timestamp of -1 is the value read when no rebranding invite has been recorded.
     */
    override var rebrandingInviteTimestamp: Long by PrefDelegates.longPrefWithDefault(kRebrandingInviteTimestamp, -1L)
    override var rebrandImage: String? by PrefDelegates.stringPref(kRebrandImage, null)
    override var selectedRegion: String? by PrefDelegates.stringPref(kSelectedRegion, null)
    override var selectedRegionLanguage: String? by PrefDelegates.stringPref(kSelectedRegionLanguage, null)
    override var selectedCountry: String? by PrefDelegates.stringPref(kSelectedCountry, null)

    /**
     * Private list of download playback sessions, accessed only under synchronized(this) in
     * saveDownloadSession and getDownloadSessions, because each change rewrites the whole list as
     * one JSON string.
     */
    private var downloadPlaybackReport: List<DownloadPlaybackSession> by CustomPreference(
        kDownloadPlaybackReport,
        emptyList(),
        { value: List<DownloadPlaybackSession> -> Gson().toJson(value) },
        { json: String ->
            Gson().fromJson<List<DownloadPlaybackSession>>(
                json,
                object : TypeToken<List<DownloadPlaybackSession>>() {}.type,
            )
        },
    )

    /**
     * Resolved again through getPrefs on every access instead of being cached in a field; every
     * hand-written property below that uses preferences reads and writes this one file.
     */
    override val preferences: SharedPreferences
        get() = getPrefs("kSharedPref", Context.MODE_PRIVATE)

    /**
     * Unlike the members that use preferences, this property opens a file named after its own key
     * and stores the key inside it; idxId, isGcmTokenRegistered and blockStreamViaCellular follow
     * the same scheme.
     */
    override var baseUrl: String?
        get() = getPrefs(BASE_URL, Context.MODE_PRIVATE).getString(BASE_URL, null)
        set(value) {
            getPrefs(BASE_URL, Context.MODE_PRIVATE).edit().putString(BASE_URL, value).apply()
        }

    override var idxId: String?
        get() = getPrefs(IDX_ID, Context.MODE_PRIVATE).getString(IDX_ID, null)
        set(value) {
            getPrefs(IDX_ID, Context.MODE_PRIVATE).edit().putString(IDX_ID, value).apply()
        }

    override var isGcmTokenRegistered: Boolean
        get() = getPrefs(GCM_TOKEN, Context.MODE_PRIVATE).getBoolean(GCM_TOKEN, false)
        set(value) {
            getPrefs(GCM_TOKEN, Context.MODE_PRIVATE).edit().putBoolean(GCM_TOKEN, value).apply()
        }

    override var blockStreamViaCellular: Boolean
        get() = getPrefs(BLOCK_STREAM_VIA_CELLULAR, Context.MODE_PRIVATE).getBoolean(BLOCK_STREAM_VIA_CELLULAR, false)
        set(value) {
            getPrefs(BLOCK_STREAM_VIA_CELLULAR, Context.MODE_PRIVATE)
                .edit().putBoolean(BLOCK_STREAM_VIA_CELLULAR, value)
                .apply()
        }

    /**
     * Kept in the main preferences file under its own key. Putting null removes the entry, so the
     * next read returns null again.
     */
    override var deviceId: String?
        get() = preferences.getString(ANDROID_GENERATED_ID, null)
        set(value) {
            preferences.edit().putString(ANDROID_GENERATED_ID, value).apply()
        }

    override var firebaseToken: String?
        get() = preferences.getString(FIREBASE_TOKEN, null)
        set(value) {
            preferences.edit().putString(FIREBASE_TOKEN, value).apply()
        }

    override var firebaseInstanceId: String?
        get() = preferences.getString(FIREBASE_INSTANCE_ID, null)
        set(value) {
            preferences.edit().putString(FIREBASE_INSTANCE_ID, value).apply()
        }

    /**
     * Exposes the raw key behind isFirebaseEnabled, so callers can match it against the key
     * reported to an OnSharedPreferenceChangeListener.
     */
    override val firebaseEnabledKey: String
        get() = kIsFirebaseEnabled

    override var chromecastId: String?
        get() {
            val id = preferences.getString(CHROMECAST_ID_KEY, null)
            // A stored empty string counts as unset and also yields the flavor's receiver app id.
            return if (!id.isNullOrEmpty()) id else flavorConstants.chromecastReceiverAppId
        }
        set(value) {
            // Storing null or an empty string makes the getter fall back to the flavor value
            // again.
            preferences.edit().putString(CHROMECAST_ID_KEY, value).apply()
        }

    /**
     * Only a setter is defined for this name and for the EPG collection name; nothing in this
     * class reads either value back.
     */
    override fun setDiscoveryPageName(value: String?) {
        preferences.edit().putString(DISCOVERY_PAGE_NAME_KEY, value).apply()
    }

    override fun setEpgCollectionName(value: String) {
        preferences.edit().putString(EPG_COLLECTION_NAME_KEY, value).apply()
    }

    /**
     * When the key is missing or was cleared by storing null, the getter returns the fixed name
     * "related"; the other collection and query names below fall back the same way to their own
     * literals.
     */
    override var relatedCollectionName: String
        get() = preferences.getString(RELATED_COLLECTION_NAME_KEY, null) ?: "related"
        set(value) {
            preferences.edit().putString(RELATED_COLLECTION_NAME_KEY, value).apply()
        }

    override var episodesCollectionName: String
        get() = preferences.getString(EPISODES_COLLECTION_NAME_KEY, null) ?: "episodes"
        set(value) {
            preferences.edit().putString(EPISODES_COLLECTION_NAME_KEY, value).apply()
        }

    override var suggestionsQueryName: String
        get() = preferences.getString(SUGGESTIONS_QUERY_NAME_KEY, null) ?: "suggestions"
        set(value) {
            preferences.edit().putString(SUGGESTIONS_QUERY_NAME_KEY, value).apply()
        }

    override var livetvCollectionName: String
        get() = preferences.getString(LIVETV_COLLECTION_NAME_KEY, null) ?: "livetv"
        set(value) {
            preferences.edit().putString(LIVETV_COLLECTION_NAME_KEY, value).apply()
        }

    override val showWeblateKeywords: Boolean
        get() = preferences.getBoolean(SHOW_WEBLATE_KEYWORDS_KEY, false)

    override fun setShowWeblateKeywords(show: Boolean) {
        preferences.edit().putBoolean(SHOW_WEBLATE_KEYWORDS_KEY, show).apply()
    }

    override var mobileDataRestriction: Int
        get() = preferences.getInt(PREF_MOBILE_DATA_RESTRICTION, 0)
        set(value) {
            preferences.edit().putInt(PREF_MOBILE_DATA_RESTRICTION, value).apply()
        }

    /**
     * Reads 1 when no maximum has been stored.
     */
    override var maxMembers: Int
        get() = preferences.getInt(kMaxMembers, 1)
        set(value) {
            preferences.edit().putInt(kMaxMembers, value).apply()
        }

    /**
     * "-1" is both the stored default and the fallback if getString still returns null.
     * clearUserSession writes "-1", while resetMemberSelection writes "0".
     */
    override var memberId: String
        get() = preferences.getString(kMemberId, "-1") ?: "-1"
        set(value) {
            preferences.edit().putString(kMemberId, value).apply()
        }

    override fun setMemberIsAlreadySelected(value: Boolean) {
        preferences.edit().putBoolean(kMemberIsAlreadySelected, value).apply()
    }

    /**
     * Writes the id first and then raises the selected flag. These are two separate apply() calls,
     * so a listener may see the new id before the flag changes.
     */
    override fun selectMember(memberId: String) {
        this.memberId = memberId
        setMemberIsAlreadySelected(true)
    }

    /**
     * Sets memberId to "0" and clears the flag, the counterpart of selectMember.
     */
    override fun resetMemberSelection() {
        memberId = "0"
        setMemberIsAlreadySelected(false)
    }

    /**
     * A missing key reads as 1, so this is false until mode 0 is stored by setPairingMode or
     * savePairHash; clearUserSession stores 3, which also reads false.
     */
    override val isPairingModeZero: Boolean
        get() = preferences.getInt(kPairingMode, 1) == 0

    override fun setPairingMode(value: Int) {
        preferences.edit().putInt(kPairingMode, value).apply()
    }

    override val pairId: String?
        get() = preferences.getString(kUnique, null)

    override val pairSecret: String?
        get() = preferences.getString(kSecret, null)

    /**
     * Uses a single editor so the id, the secret and the pairing mode are applied together rather
     * than as three separate writes.
     */
    override fun savePairHash(pairHash: PairHash, mode: Int) {
        val editor = preferences.edit()
        editor.putString(kUnique, pairHash.id)
        editor.putString(kSecret, pairHash.secret)
        editor.putInt(kPairingMode, mode)
        editor.apply()
    }

    /**
     * Only read and removed here; clearing deletes the key, so the next check returns the false
     * default.
     */
    override fun hasPendingBackAction(): Boolean = preferences.getBoolean(kPendingBackAction, false)

    override fun clearPendingBackAction() {
        preferences.edit().remove(kPendingBackAction).apply()
    }

    /**
     * Putting null removes both entries in one apply(); the pairing mode is left as it is.
     */
    override fun clearPairHash() {
        val editor = preferences.edit()
        editor.putString(kUnique, null)
        editor.putString(kSecret, null)
        editor.apply()
    }

    /**
     * An empty or missing entry reads as null. Assigning null makes Gson write the string "null",
     * which Gson parses back to null, so clearing the box still reads back as null.
     */
    override var selectedBox: DeviceEntry?
        get() {
            val json = preferences.getString(kASelectedBox, "")
            return if (!json.isNullOrEmpty()) {
                Gson().fromJson<DeviceEntry>(json, object : TypeToken<DeviceEntry>() {}.type)
            } else {
                null
            }
        }
        set(value) {
            preferences.edit().putString(kASelectedBox, Gson().toJson(value)).apply()
        }

    /**
     * Gson returns null when the stored string is missing, so an unset marker reads as null
     * without a separate check. Assigning null stores "null", which also reads back as null.
     */
    override var localTvapiStopMarker: TvApiStopMarker?
        get() = gson.fromJson(preferences.getString(kLocalTvapiStopMarker, null), TvApiStopMarker::class.java)
        set(value) {
            preferences.edit().putString(kLocalTvapiStopMarker, gson.toJson(value)).apply()
        }

    /**
     * Stored as one string that the getter splits on commas before passing the pieces to
     * PvrVariantConverter.deserialize. When nothing is stored, the empty default splits into a
     * single empty piece, and that piece is what deserialize receives.
     */
    override var supportedPvrVariants: List<ContentItem>
        get() = preferences.getString(kSupportedPvrVariants, "")
            ?.split(",")
            ?.let { PvrVariantConverter.deserialize(it) }
            ?: emptyList()
        set(value) {
            preferences.edit().putString(kSupportedPvrVariants, PvrVariantConverter.serialize(value)).apply()
        }

    /**
     * Only a stored string exactly equal to "npvr" reads back as NPVR, and any other content,
     * including a missing key, reads as NONE. Reading back NPVR therefore relies on serialize
     * producing exactly "npvr" for a one-element list holding it.
     */
    override var chosenPvrVariant: ContentItem
        get() = when (preferences.getString(PVR_CHOSEN_VARIANT, "")) {
            "npvr" -> ContentItem.NPVR
            else -> ContentItem.NONE
        }
        set(value) {
            preferences.edit().putString(PVR_CHOSEN_VARIANT, PvrVariantConverter.serialize(listOf(value))).apply()
        }

    /**
     * Written with toString() and read with PGIconType.parse, so the text toString produces must
     * be something parse accepts; a missing key passes null to parse.
     */
    override var pgIconType: PGIconType
        get() = PGIconType.parse(preferences.getString(kPgIconType, null))
        set(value) {
            preferences.edit().putString(kPgIconType, value.toString()).apply()
        }

    // -1 is stored when no interval is set
    override var markerUpdateInterval: Int?
        get() {
            // Because -1 marks the unset state, an interval of -1 cannot be stored as a real
            // value.
            val interval = preferences.getInt(kMarkerUpdateInterval, -1)
            return if (interval == -1) null else interval
        }
        set(value) {
            preferences.edit().putInt(kMarkerUpdateInterval, value ?: -1).apply()
        }

    /**
     * Any stored value of zero or below reads as null. For example, assigning 0 stores 0, and the
     * next read returns null, just as it does when nothing is stored.
     */
    override var rebrandDelay: Long?
        get() = preferences.getLong(kRebrandDelay, -1L).takeIf { it > 0L }
        set(value) {
            preferences.edit().putLong(kRebrandDelay, value ?: -1L).apply()
        }

    /**
     * Created on first access and saved, so every later read returns the same value. A stored
     * blank string counts as missing and is replaced by a new random UUID.
     */
    override val uuid: String
        get() {
            val stored = preferences.getString(kUuid, "")
            if (!stored.isNullOrBlank()) {
                return stored
            }
            val generated = UUID.randomUUID().toString()
            preferences.edit().putString(kUuid, generated).apply()
            return generated
        }

    // True when either the endpoint or the platform differs from the flavor's defaults
    override val isEnvironmentOverridden: Boolean
        get() {
            // Returns false only when customerId is null or equals the flavor's tvapi endpoint,
            // and platform is also null or equals the flavor's first environment. For example, a
            // null customerId with platform "x" differing from getEnvs()[0] yields true. An empty
            // environment list makes getOrNull give null, so any non-null platform yields true.
            if (customerId == null || customerId == flavorConstants.getTvapiEndpoint()) {
                if (platform == null || platform == flavorConstants.getEnvs().getOrNull(0)) {
                    return false
                }
            }
            return true
        }

    /**
     * A positive stored value always wins. Otherwise the result is 300 when getLong is true and 60
     * when it is false, so with the default 0 a call with true returns 300, and a stored 120
     * returns 120 either way.
     */
    override fun cacheValidity(getLong: Boolean): Int =
        if (cacheValidityInSeconds > 0) cacheValidityInSeconds else if (getLong) 300 else 60

    override fun disableTvapiDebugMode() {
        tvapiDebugMode = false
    }

    /**
     * Epoch milliseconds of the last wrong PIN entry; 0 means none was recorded, which is also the
     * value clearUserSession writes.
     */
    override val pinWrongTimeStamp: Long
        get() = preferences.getLong(PIN_WRONG_TIME_STAMP, 0L)

    fun setPinWrongTimeStamp(timeStamp: Long) {
        preferences.edit().putLong(PIN_WRONG_TIME_STAMP, timeStamp).apply()
    }

    override fun setPinWrongTimeStampToNow() {
        setPinWrongTimeStamp(System.currentTimeMillis())
    }

    override val pinGraceTimeStamp: Long
        get() = preferences.getLong(PIN_GRACE_TIME_STAMP, 0L)

    fun setPinGraceTimeStamp(value: Long) {
        preferences.edit().putLong(PIN_GRACE_TIME_STAMP, value).apply()
    }

    /**
     * Clears the wrong-entry counter first and then records the current time as the start of the
     * grace period.
     */
    override fun startPinGracePeriod() {
        clearPinWrongCounter()
        setPinGraceTimeStamp(System.currentTimeMillis())
    }

    override val pinWrongCounter: Long
        get() = preferences.getLong(PIN_WRONG_COUNTER, 0L)

    /**
     * Reads the current count and writes it back plus one, so 2 becomes 3; a missing key counts as
     * 0 and becomes 1.
     */
    override fun incrementPinWrongCounter() {
        preferences.edit().putLong(PIN_WRONG_COUNTER, pinWrongCounter + 1L).apply()
    }

    /**
     * Removing the key, rather than writing 0, makes the next read return the 0 default.
     */
    private fun clearPinWrongCounter() {
        preferences.edit().remove(PIN_WRONG_COUNTER).apply()
    }

    /**
     * Each step below commits its own edit, so listeners receive a series of separate change
     * events instead of one. Pairing mode 3 makes isPairingModeZero false, the GCM flag is written
     * to its own file, and the "pip_close" broadcast is sent only after all the preference writes
     * have been issued.
     */
    override fun clearUserSession() {
        setPairingMode(3)
        selectedBox = null
        selectedCountry = null
        selectedRegion = null
        selectedRegionLanguage = null
        preferences.edit().remove(kSecret).apply()
        isGcmTokenRegistered = false
        setPinGraceTimeStamp(0L)
        setPinWrongTimeStamp(0L)
        clearPinWrongCounter()
        memberId = "-1"
        userStatus = null
        ssoToken = null
        communityName = ""
        displayMembersScreenAtEachStart = true
        clearPairHash()
        context.sendBroadcast(Intent("pip_close"))
    }

    /**
     * The listener is attached only to the main preferences instance, so changes to values stored
     * in the per-key files opened by getPrefs are reported through other instances. Android holds
     * these listeners weakly, so the caller must keep a strong reference for as long as it wants
     * callbacks.
     */
    override fun registerOnPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Replaces the whole stored map rather than merging entries, so a key missing from the new map
     * disappears.
     */
    override fun updateOperatorWebLinks(newOperatorWebLinks: Map<String, String>) {
        operatorWebLinks = newOperatorWebLinks
    }

    /**
     * True only for a key that is present and maps to a non-blank value; for example, a map
     * holding "help" to " " returns false for "help".
     */
    override fun hasKey(key: String): Boolean =
        operatorWebLinks.containsKey(key) && !operatorWebLinks[key].isNullOrBlank()

    /**
     * Returns null without calling the translator when the key is absent; otherwise the stored
     * link, blank or not, is passed to the suspending translate call and its result is returned.
     */
    override suspend fun getOperatorWebLink(translator: Translator, key: String): String? {
        val link = operatorWebLinks[key] ?: return null
        return translator.translate(link)
    }

    /**
     * The read, append and write happen under the same monitor as getDownloadSessions, so a
     * session saved concurrently is neither lost nor returned twice.
     */
    override fun saveDownloadSession(session: DownloadPlaybackSession) {
        synchronized(this) {
            val sessions = downloadPlaybackReport.toMutableList()
            sessions.add(session)
            downloadPlaybackReport = sessions
        }
    }

    /**
     * Drains the report: the current list is returned and the stored list is reset to empty in the
     * same locked step, so each saved session is handed out by exactly one call.
     */
    override fun getDownloadSessions(): List<DownloadPlaybackSession> {
        synchronized(this) {
            val sessions = downloadPlaybackReport
            downloadPlaybackReport = emptyList()
            return sessions
        }
    }

    /**
     * Every preference file used by this class is opened through SharedPrefsProvider with this
     * class's context, the given file name and the given mode.
     */
    private fun getPrefs(fileName: String, mode: Int): SharedPreferences {
        return SharedPrefsProvider.open(context, fileName, mode)
    }

    companion object
}
