/*
 * Supplies the app's fixed build configuration by overriding the feature-flag, endpoint and text
 * getters of the features AppConfig base class. Each value lives in a private field set once when
 * the object is constructed, and each getter simply returns its field, so callers get the same
 * answer for the life of the instance. A few fields are derived from other getters during
 * construction, which makes the order of the field declarations significant. Several getters share
 * one field, so changing that field changes all of them together.
 */
package config

import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.settings.MobileDataUsageTypes
import app.norvator.tv.norvator.model.settings.PGRRatingOverlayType
import app.norvator.tv.norvator.model.settings.RestrictionType
import features.AppConfig as FeaturesAppConfig

class AppConfig : FeaturesAppConfig() {
    /**
     * These five fields are declared var, yet nothing in this class reassigns them, so the
     * casting, Chromecast, purchase, minimum-age and migration getters return these initial
     * values.
     */
    private var FEATURE_CASTING = false
    private var FEATURE_CHROMECAST = false
    private var IN_APP_PURHCASE = false
    private var MIN_SUPPORTED_AGE = 0
    private var TVAPI_MIGRATION = false
    private val APP_NAME = "exampleapp"
    private val APP_NAME_IDX = "exampleapp"
    /**
     * Initialized from appName, which reads APP_NAME. This works only because APP_NAME is declared
     * above: Kotlin runs property initializers from top to bottom, and a field read before its own
     * initializer has run is still null.
     */
    private val APP_NAME_FCM = appName
    private val aboutEditorContent = "Example Media Limited. All rights reserved."
    private val aboutHeadOfficeContent = "1 Example Street, Example City"
    private val aboutHostingServiceProviderContent = "Example Hosting"
    private val aboutElectronicAddressContent = ""
    private val GCM_SENDER_ID = "exampleapp"
    private val SHARE_BASE = "https://share.example/"
    private val kServerURL = "https://idx.example/idx/idx.aspx/"
    private val CHROMECAST_RECEIVER_APP_ID = "YOUR_CHROMECAST_RECEIVER_APP_ID"
    private val DISCOVERY_PAGE_NAME = "m7homepage5"
    private val DEMO_USERS = true
    private val SSO = true
    private val PLAYER_MODE = PlayerTypes.EXO2
    private val FIREBASE = true
    /**
     * Computed once by calling isFirebase(), which returns FIREBASE from the previous line. Moving
     * this line above FIREBASE would freeze the stats flag at false.
     */
    private val FEATURE_STATS = isFirebase()
    private val FEATURE_SPLASH_OPEN_X_BANNER = true
    private val FEATURE_INTRODUCTION = true
    private val FEATURE_STB = true
    private val FEATURE_PARENTAL_CONTROL = true
    private val FEATURE_PARENTAL_CONTROL_LOGGED_OUT = true
    private val FEATURE_IS_PLAYBACK_OF_ADULT_CONTENT_BLOCKED = true
    private val FEATURE_REPLAY = true
    private val FEATURE_SHOW_ONLY_SUBSCRIBED_CHANNEL_LIST = true
    private val FEATURE_RESTART = true
    private val FEATURE_QUALITY_SELECTION = true
    /**
     * Copies the parental control flag at construction time. FEATURE_PARENTAL_CONTROL must stay
     * declared above this line, or this field would capture false.
     */
    private val FEATURE_PARENTAL_GUIDANCE = isFeatureParentalControl()
    private val FEATURE_M7_FCM = true
    private val FEATURE_EXCLUDE_PIN_PROTECTED_FROM_REPLAY = true
    private val QR_PAIR = true
    private val FEATURE_PVR = true
    private val FEATURE_NPVR_SERIES = true
    private val SPEEDTEST = true
    private val FEATURE_DISCOVERY = true
    private val FEATURE_TV_LIVE = true
    private val FEATURE_TV_GUIDE = true
    /**
     * Takes its value from isReplay, which reads FEATURE_REPLAY, so the same declaration-order
     * rule applies here.
     */
    private val FEATURE_REPLAY_PAGE = isReplay
    private val FEATURE_APP_LOGO_ON_HOMEPAGE = true
    private val FEATURE_MY_ACCOUNT_IN_OTHERS_SECTION_DRAWER = true
    private val VOD_FEED_IN_MAIN_MENU = true
    private val CREATE_ACCOUNT_URL = ""
    private val FORGOT_PWD_URL = ""
    private val MY_ACCOUNT_URL = ""
    private val SPLASH_OPEN_X_BANNER_TIME = 4000L
    private val CUSTOM_UA = "/Android Mobile/ExampleApp/11.3.1"
    private val MIN_APP_VERSION = 1
    private val TVAPI_ENDPOINT = "https://tvapi.example/v1/"
    private val ALTERNATIVE_TVAPI_ENDPOINTS = listOf("https://tvapi.example/v1/")
    /**
     * The list holds a null entry next to the named one, so any code that iterates getEnvs must
     * accept null.
     */
    private val ENVS = listOf(null, "pp")
    private val FACEBOOK_ANALYTICS = true
    private val SMARTLIB = true
    private val DOWNLOAD_TO_GO = true
    /**
     * Three tiers in ascending order of their numeric limit: LOW 500000, AVERAGE 700000 and BEST
     * 1000000.
     */
    private val MOBILE_DATA_USAGE_LIST = listOf(
        MobileDataUsageTypes(RestrictionType.LOW, 500000),
        MobileDataUsageTypes(RestrictionType.AVERAGE, 700000),
        MobileDataUsageTypes(RestrictionType.BEST, 1000000)
    )
    private val PLAYER_OVERLAY_TYPE = PGRRatingOverlayType.ALWAYS
    private val BLOCK_MIRRORING_ENABLED = true
    private val APP_SPLASH_DARK = true

    /**
     * Whether the app splash should use the dark style.
     */
    override fun isAppSplashDark() = APP_SPLASH_DARK

    /**
     * Whether the Chromecast functionality should be enabled.
     * By default, chromecast is not enabled.
     */
    override fun isFeatureChromecast(): Boolean = FEATURE_CHROMECAST

    /**
     * Whether the Cast functionality should be enabled.
     * By default, Casting is not enabled.
     */
    override fun isFeatureCasting(): Boolean = FEATURE_CASTING

    override fun isFeatureStats(): Boolean = FEATURE_STATS

    override fun isFeaturePvr(): Boolean = FEATURE_PVR

    override fun isFeatureNpvrSeries(): Boolean = FEATURE_NPVR_SERIES

    override fun isFeatureM7Fcm(): Boolean = FEATURE_M7_FCM

    override fun isInAppPurchase() = IN_APP_PURHCASE

    override fun isTvapiMigration() = TVAPI_MIGRATION

    override fun isDownloadToGo() = DOWNLOAD_TO_GO

    /**
     * Holds only the same endpoint that getTvapiEndpoint returns, so switching to an alternative
     * reaches the same server.
     */
    override fun getAlternativeTvapiEndpoints() = ALTERNATIVE_TVAPI_ENDPOINTS

    override fun getEnvs() = ENVS

    /**
     * Declared nullable but returns an empty string, never null. getRegistrationUrl reads the same
     * field, so the two change together.
     */
    override fun getCreateAccountUrl(): String? = CREATE_ACCOUNT_URL

    /**
     * Parental control (rating system).
     */
    override fun isFeatureParentalControl(): Boolean = FEATURE_PARENTAL_CONTROL

    /**
     * Parental guidance, enabled together with parental control.
     * @see isFeatureParentalControl
     */
    override fun isFeatureValleNor(): Boolean = FEATURE_PARENTAL_GUIDANCE

    override fun isBlockMirroringEnabled() = BLOCK_MIRRORING_ENABLED

    /**
     * Read during construction by FEATURE_REPLAY_PAGE, so FEATURE_REPLAY must be initialized
     * before that field.
     */
    val isReplay: Boolean get() = FEATURE_REPLAY

    override fun isFeatureIntroduction() = FEATURE_INTRODUCTION

    val isFeatureParentalControlLoggedOut get() = FEATURE_PARENTAL_CONTROL_LOGGED_OUT

    override fun isQrPair() = QR_PAIR

    override fun getForgotPwdUrl(): String? = FORGOT_PWD_URL

    /**
     * Facebook analytics
     */
    override fun isFacebookAnalytics() = FACEBOOK_ANALYTICS

    /**
     * Holds the same text as appName but comes from its own field, so it can change without
     * affecting appName or appNameFcm.
     */
    val appNameIdx: String get() = APP_NAME_IDX

    /**
     * App name
     */
    val appName: String get() = APP_NAME

    /**
     * App name used for FCM, same as [appName].
     */
    val appNameFcm: String get() = APP_NAME_FCM

    /**
     * GCM sender id.
     */
    val gcmSenderId: String get() = GCM_SENDER_ID

    /**
     * Server url.
     */
    override fun getServerUrl(): String = kServerURL

    /**
     * Google Chromecast receiver app id.
     */
    override val chromecastReceiverAppId: String get() = CHROMECAST_RECEIVER_APP_ID

    override fun getMinSupportedAge() = MIN_SUPPORTED_AGE

    /**
     * Whether demo users are enabled.
     */
    override fun isDemoUsers(): Boolean = DEMO_USERS

    override fun isSso(): Boolean = SSO

    /**
     * Marked final so that a further subclass cannot redirect the TV API endpoint away from
     * TVAPI_ENDPOINT.
     */
    final override fun getTvapiEndpoint(): String = TVAPI_ENDPOINT

    override fun isFirebase(): Boolean = FIREBASE

    /**
     * Type of Player to be used.
     * By default, ExoPlayer2 is used
     */
    override fun getPlayerType(): PlayerTypes = PLAYER_MODE

    val customUa: String get() = CUSTOM_UA

    val editorContent: String get() = aboutEditorContent

    val headOfficeContent: String get() = aboutHeadOfficeContent

    val hostingServiceProviderContent: String get() = aboutHostingServiceProviderContent

    override fun getMobileDataUsageList(): List<MobileDataUsageTypes> = MOBILE_DATA_USAGE_LIST

    override fun getPlayerOverlayType(): PGRRatingOverlayType = PLAYER_OVERLAY_TYPE

    /** The brand the TV API and the translations know this app by ("[BRANDKEY]"). */
    override fun getBrandKey(): String = APP_NAME

    /** Sent as the "app" of sign-in requests; the same brand. */
    override fun getAppsFlyerKey(): String = APP_NAME

    override fun getBatchDevApiKey(): String = ""

    override fun getBatchLiveApiKey(): String = ""

    override fun getDiscoveryPageName(): String = DISCOVERY_PAGE_NAME

    /**
     * Returns an empty string, while getSplashUrl and getTermsUrl return null, so callers that
     * read these URLs see two different forms of an absent value.
     */
    override fun getFaqUrl(): String = ""

    override fun getMyAccountUrl(): String = MY_ACCOUNT_URL

    override fun getRegistrationUrl(): String? = CREATE_ACCOUNT_URL

    override fun getSplashUrl(): String? = null

    override fun getTermsUrl(): String? = null

    /**
     * Returns FEATURE_QUALITY_SELECTION, which is set to true when the object is constructed.
     */
    override fun isFeatureQualitySelection(): Boolean = FEATURE_QUALITY_SELECTION
}
