/*
 * Supplies fixed feature flags, URLs, endpoints and player settings behind the AppConfigProvider
 * getters, each override returning a private field or a constant. Fields are initialized top to
 * bottom at construction, and some initializers call getters of this class, so their order
 * matters. Interface members not overridden here must come from a concrete subclass, which may
 * also override any getter to change the value it reports.
 */
package features

import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.settings.MobileDataUsageTypes
import app.norvator.tv.norvator.model.settings.PGRRatingOverlayType
import app.norvator.tv.norvator.model.settings.RestrictionType

/**
 * Silences the static-analysis check of that name for this large type; it has no effect at
 * runtime.
 */
@Suppress("ComplexInterface")
abstract class AppConfig : AppConfigProvider {
    /**
     * These vars are private, so no subclass can assign them; a subclass that needs a different
     * value must override the matching getter instead.
     */
    private var IN_APP_PURHCASE: Boolean = false
    private var FEATURE_RENTING: Boolean = false
    private var FEATURE_STB: Boolean = false
    private var FEATURE_NPVR_SERIES: Boolean = false
    private var FEATURE_REPLAY: Boolean = false
    private var FEATURE_REPLAY_PAGE: Boolean = false
    private var FEATURE_CATCHUP: Boolean = false
    private var FEATURE_TV_LIVE: Boolean = false
    private var FEATURE_SHOW_ONLY_SUBSCRIBED_CHANNEL_LIST: Boolean = false
    private var FEATURE_SUBSCRIPTION_PAGE: Boolean = false
    private var FEATURE_GEOLOCATION: Boolean = false
    private var FEATURE_TV_GUIDE = false
    private var ACCENTED_ROWS_ON_HOMEPAGE = false
    private var VOD_FEED_IN_MAIN_MENU = false
    private var BLOCK_MIRRORING_ENABLED: Boolean = false
    private var HIDE_CATEGORY_INDICATORS_ON_MAIN_MENU: Boolean = false
    private var FEATURE_PVR: Boolean = false
    /**
     * Declared above the three vals whose initializers call isFeatureParentalControl(), so this
     * field is already set when those calls read it during construction.
     */
    private var FEATURE_PARENTAL_CONTROL: Boolean = false
    private var DIGIT_LOGIN: Boolean = false
    private var SPEEDTEST: Boolean = false
    private var SMARTLIB: Boolean = false
    private var FEATURE_WORKAROUND_TO_BLOCK_NPVR_REPLAY_CASTING: Boolean = false
    private var SSO = false
    private var FEATURE_CHROMECAST = false
    private var FEATURE_M7_FCM = false
    private var FEATURE_QUALITY_SELECTION_STATIC_ICON = false
    private var FEATURE_QUALITY_SELECTION = false
    // always false; the parental control flag is still queried on construction
    private val FEATURE_ADULT_EPG: Boolean = isFeatureParentalControl() && false
    private val FEATURE_ADULT_VOD: Boolean = isFeatureParentalControl() && false
    private val FEATURE_PARENTAL_GUIDANCE: Boolean = isFeatureParentalControl() && false
    private var FEATURE_IS_PLAYBACK_OF_ADULT_CONTENT_BLOCKED: Boolean = false
    /**
     * Typed nullable to match the interface getters, so callers of getCreateAccountUrl and
     * getForgotPwdUrl must still handle null even though this class stores a non-null value.
     */
    private val CREATE_ACCOUNT_URL: String? = ""
    private val FORGOT_PWD_URL: String? = ""
    private var QR_PAIR = false
    private var ZIGGO_PAIR = false
    private var SMS = false
    private var APP_SPLASH_DARK: Boolean = false
    private var DEMO_USERS = false
    private var LOGIN_CANCELABLE = false

    private val kServerURL = "https://idx.mediabackend.example/idx/"
    private val faqURL: String? = ""
    private var FAQ_HACK = false
    private val MY_ACCOUNT_URL = ""
    private var FEATURE_MY_ACCOUNT_IN_OTHERS_SECTION_DRAWER = false
    private var DOWNLOAD_TO_GO: Boolean = false
    private var BATCH = false
    private var FEATURE_DISCOVERY: Boolean = false
    private val DISCOVERY_PAGE_NAME = ""
    private val BATCH_DEV_API_KEY = ""
    private val BATCH_LIVE_API_KEY = ""
    /**
     * Returned by getPlayerType; as a val it can change only through an override of that getter.
     */
    private val PLAYER_MODE: PlayerTypes = PlayerTypes.EXO2
    private var MIN_SUPPORTED_AGE: Int = 0
    private var FIREBASE: Boolean = false
    /**
     * Each tip flag is a val set to true, so every tip getter overridden in this class reports
     * enabled; only an override can turn one off.
     */
    private val FEATURE_TIPS = true
    private val FEATURE_TIP_CHROMECAST = true
    private val FEATURE_TIP_EPG_DETAILS_REMINDER = true
    private val FEATURE_TIP_EPG_DETAILS_RECORDING = true
    private val FEATURE_TIP_VOD_DETAILS_FAV = true
    private val FEATURE_TIP_MYACCOUNT_REMOVE_CONTENT = true
    private val FEATURE_TIP_LIVETV_FILTER = true
    private val FEATURE_TIP_TVGUIDE_FAV = true
    private val FEATURE_TIP_REPLAY = true
    private val FEATURE_TIP_TVOD = true
    private val FEATURE_TIP_SVOD = true
    private val FEATURE_TIP_MYACCOUNT = true
    private val FEATURE_TIP_SETTINGS = true
    private var SHOULD_DISPLAY_SEASON_AND_EPISODE_DETAILS = false
    private val MSISDN_BASE_URL = ""
    private var FEATURE_INTRODUCTION = false
    private var FEATURE_DRAWER_ICONS: Boolean = false
    private val SPLASH_OPEN_X_BANNER_TIME: Long = 4000
    private var FEATURE_SPLASH_OPEN_X_BANNER: Boolean = false
    private val MIN_APP_VERSION = 1
    private var APPS_FLAYER = false
    private val APPS_FLAYER_KEY = ""
    /**
     * Must stay above ALTERNATIVE_TVAPI_ENDPOINTS, whose initializer calls getTvapiEndpoint(),
     * which reads this field; declared later, it would not yet be set when that call runs.
     */
    private val TVAPI_ENDPOINT = "https://tvapi.mediabackend.example/v1/"
    /**
     * Built once at construction, so the first entry is whatever getTvapiEndpoint() returned at
     * that moment, here the primary endpoint, and it does not track later changes; the second
     * entry is a fixed alternative.
     */
    private val ALTERNATIVE_TVAPI_ENDPOINTS = listOf(getTvapiEndpoint(), "https://tvapi-sta.mediabackend.example/v1/")
    /**
     * The first entry is null, which is why getEnvs is declared as List<String?>; callers must
     * expect a null element.
     */
    private val ENVS = listOf(null, "pp", "st", "st2", "a")
    private var HIDE_NORVATOR_ERROR_CODE = false
    private var FEATURE_EXCLUDE_PIN_PROTECTED_FROM_REPLAY = false
    private var FEATURE_RESTART = false
    private var FEATURE_APP_LOGO_ON_HOMEPAGE = false
    private var FEATURE_QUALITY_SELECTION_SHOW_RESOLUTION = false
    private val FEATURE_CASTING = true
    private var FEATURE_LANDSCAPE_EPG_POSTERS: Boolean = false
    private val LOGO_ON_SPLASH = true
    private var PASS_LOGIN: Boolean = false
    /**
     * Pairs each RestrictionType with a number, in the order LOW, AVERAGE, BETTER, BEST; the
     * numbers rise across the first three while BEST carries 0, so code reading them cannot assume
     * the list is sorted by that number.
     */
    private val MOBILE_DATA_USAGE_LIST = listOf(
        MobileDataUsageTypes(RestrictionType.LOW, 1000000),
        MobileDataUsageTypes(RestrictionType.AVERAGE, 1500000),
        MobileDataUsageTypes(RestrictionType.BETTER, 3000000),
        MobileDataUsageTypes(RestrictionType.BEST, 0)
    )
    private val FEATURE_PIP = true
    private val TVAPI_MIGRATION = true
    private val TVAPI_SSO_FLOW = true
    private val PLAYER_OVERLAY_TYPE = PGRRatingOverlayType.STARTUP
    private val ADVERTISING_ENABLED = true

    override fun isDigitLogin(): Boolean {
        return DIGIT_LOGIN
    }

    override fun isFeatureIntroduction() = FEATURE_INTRODUCTION

    override fun isFeatureTipSettings() = FEATURE_TIP_SETTINGS

    override fun isFeatureTips() = FEATURE_TIPS

    /**
     * FACEBOOK_ANALYTICS is declared after this getter; declaration order only affects
     * initializers, and it is a plain false, so the getter reads its set value.
     */
    override fun isFacebookAnalytics() = FACEBOOK_ANALYTICS
    private var FACEBOOK_ANALYTICS = false

    override fun isTvapiSsoFlow() = TVAPI_SSO_FLOW
    override fun getCreateAccountUrl() = CREATE_ACCOUNT_URL
    override fun isTvapiMigration() = TVAPI_MIGRATION

    override fun isDemoUsers() = DEMO_USERS

    override fun getAlternativeTvapiEndpoints() = ALTERNATIVE_TVAPI_ENDPOINTS
    override fun getMinSupportedAge() = MIN_SUPPORTED_AGE
    override fun isSms() = SMS
    override fun getPlayerOverlayType() = PLAYER_OVERLAY_TYPE
    override fun isFeatureRenting() = FEATURE_RENTING
    override fun getForgotPwdUrl() = FORGOT_PWD_URL

    /**
     * Returns the same list built at construction; it is a read-only List, so callers cannot add
     * entries through it.
     */
    override fun getMobileDataUsageList() = MOBILE_DATA_USAGE_LIST

    override fun isBlockMirroringEnabled() = BLOCK_MIRRORING_ENABLED

    override fun isFeatureTipEpgDetailsRecording() = FEATURE_TIP_EPG_DETAILS_RECORDING

    override fun getMsisdnBaseUrl() = MSISDN_BASE_URL
    override fun isZiggoPair() = ZIGGO_PAIR
    override fun getServerUrl() = kServerURL

    override fun isFeatureTipTvguideFav() = FEATURE_TIP_TVGUIDE_FAV

    override fun isAppSplashDark() = APP_SPLASH_DARK

    override fun isQrPair() = QR_PAIR

    override fun isLoginCancelable() = LOGIN_CANCELABLE

    override fun isFeatureM7Fcm() = FEATURE_M7_FCM

    override fun isFeatureQualitySelectionShowResolution() = FEATURE_QUALITY_SELECTION_SHOW_RESOLUTION

    override fun isLogoOnSplash() = LOGO_ON_SPLASH

    override fun getPlayerType() = PLAYER_MODE

    override fun isDownloadToGo() = DOWNLOAD_TO_GO

    override fun isFirebase() = FIREBASE

    override fun isFeatureCasting() = FEATURE_CASTING

    override fun isFeaturePvr() = FEATURE_PVR

    override fun getEnvs() = ENVS

    override fun getTvapiEndpoint() = TVAPI_ENDPOINT

    override fun isInAppPurchase() = IN_APP_PURHCASE

    override fun isSso() = SSO

    override fun isFeatureStats() = FEATURE_STATS
    private var FEATURE_STATS = false

    override fun isFeatureParentalControl() = FEATURE_PARENTAL_CONTROL

    override fun isFeatureChromecast() = FEATURE_CHROMECAST

    override fun isFeatureNpvrSeries() = FEATURE_NPVR_SERIES

    override fun isFeatureTipChromecast() = FEATURE_TIP_CHROMECAST

    /**
     * Returns FEATURE_PARENTAL_GUIDANCE, whose initializer ends in && false, so this is false here
     * whatever the parental control flag holds.
     */
    override fun isFeatureValleNor() = FEATURE_PARENTAL_GUIDANCE

    override fun isPassLogin(): Boolean = PASS_LOGIN

    /**
     * A constant rather than a field, so only an override changes it.
     */
    override fun getLoginHeader(): Boolean = true

    override fun isFeaturePip() = FEATURE_PIP

    override fun isAdvertisingEnabled(): Boolean = ADVERTISING_ENABLED

    override fun isBatch() = BATCH

    override fun isFeatureTipEpgDetailsReminder() = FEATURE_TIP_EPG_DETAILS_REMINDER

    /**
     * The provision drives sign-in in the TV API SSO flow.
     */
    override fun isProvisioningFlavor() = isTvapiSsoFlow()

    /** The device part of the user agent: maker and model. */
    fun deviceInfo() = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}"
}
