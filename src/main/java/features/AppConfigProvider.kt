/*
 * Declares the read-only configuration the app queries: feature flags, endpoints, URLs, keys and
 * player settings, each exposed as a getter or, for the Chromecast receiver id, a property.
 * Implementations decide every value; the interface holds no state and needs no call order.
 */
package features

import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.settings.MobileDataUsageTypes
import app.norvator.tv.norvator.model.settings.PGRRatingOverlayType

/**
 * Silences the static-analysis check of that name for this large interface; it has no runtime
 * effect.
 */
@Suppress("ComplexInterface")
interface AppConfigProvider {
    /**
     * AppConfig's isProvisioningFlavor returns this value, so an override of it changes both.
     */
    fun isTvapiSsoFlow(): Boolean

    fun isTvapiMigration(): Boolean

    // flag for demo users
    fun isDemoUsers(): Boolean

    /**
     * AppConfig puts the value of getTvapiEndpoint first in this list.
     */
    fun getAlternativeTvapiEndpoints(): List<String>

    fun isDigitLogin(): Boolean

    fun isFeatureIntroduction(): Boolean

    fun isFeatureTipSettings(): Boolean

    fun isFeatureTips(): Boolean

    fun isFacebookAnalytics(): Boolean

    fun getMinSupportedAge(): Int

    fun isSms(): Boolean

    /**
     * Non-null, unlike getForgotPwdUrl, getCreateAccountUrl, getTermsUrl, getSplashUrl and
     * getRegistrationUrl, which may return null.
     */
    fun getFaqUrl(): String

    fun isFeatureRenting(): Boolean

    fun getPlayerOverlayType(): PGRRatingOverlayType

    fun getForgotPwdUrl(): String?

    fun getCreateAccountUrl(): String?

    fun getMobileDataUsageList(): List<MobileDataUsageTypes>

    fun isBlockMirroringEnabled(): Boolean

    fun isFeatureTipEpgDetailsRecording(): Boolean

    fun getDiscoveryPageName(): String

    fun getMsisdnBaseUrl(): String

    fun isZiggoPair(): Boolean

    fun getServerUrl(): String

    fun isFeatureTipTvguideFav(): Boolean

    fun isAppSplashDark(): Boolean

    fun getBatchDevApiKey(): String

    fun isFeatureQualitySelection(): Boolean

    /**
     * AppConfig backs this with its parental guidance field.
     */
    fun isFeatureValleNor(): Boolean

    fun isQrPair(): Boolean

    /** Whether the user may close the choice of login type without logging in. */
    fun isLoginCancelable(): Boolean

    fun isFeatureM7Fcm(): Boolean

    fun isFeatureQualitySelectionShowResolution(): Boolean

    /**
     * Nullable, so callers must handle a missing terms URL.
     */
    fun getTermsUrl(): String?

    val chromecastReceiverAppId: String

    fun isLogoOnSplash(): Boolean

    fun getPlayerType(): PlayerTypes

    fun getBatchLiveApiKey(): String

    fun isDownloadToGo(): Boolean

    fun isFirebase(): Boolean

    fun isFeatureCasting(): Boolean

    fun getAppsFlyerKey(): String

    fun isFeaturePvr(): Boolean

    /**
     * Entries may be null; AppConfig's list starts with null.
     */
    fun getEnvs(): List<String?>

    fun getTvapiEndpoint(): String

    fun isInAppPurchase(): Boolean

    fun getMyAccountUrl(): String

    fun isSso(): Boolean

    fun isFeatureStats(): Boolean

    fun isFeatureParentalControl(): Boolean

    fun isFeatureChromecast(): Boolean

    fun getSplashUrl(): String?

    fun isFeatureNpvrSeries(): Boolean

    fun isFeatureTipChromecast(): Boolean

    fun isPassLogin(): Boolean

    fun isFeaturePip(): Boolean

    fun getRegistrationUrl(): String?

    fun isAdvertisingEnabled(): Boolean

    fun isBatch(): Boolean

    fun isFeatureTipEpgDetailsReminder(): Boolean

    /**
     * The brand key: the value of "[BRANDKEY]" in translations and URLs.
     */
    fun getBrandKey(): String

    /**
     * Whether sign-in may follow the provision the TV API sends.
     */
    fun isProvisioningFlavor(): Boolean

    /** Whether the sign-in screens show Up in their header and may be left with Back. */
    fun getLoginHeader(): Boolean
}
