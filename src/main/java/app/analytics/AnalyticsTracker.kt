/*
 * Declares every analytics call the app can make, covering screens, login, purchases, playback,
 * downloads, casting and ads, so callers depend on one interface rather than a concrete tracker.
 * Nearly all members are abstract and only describe what happened. The two enums map choices to
 * fixed strings, and getAuthActionName is the only member with a body. DefaultAnalyticsTracker
 * overrides every abstract member with an empty body, so it records nothing.
 */
package app.analytics

import android.app.Activity
import ads2.TrackingEvent
import app.analytics.AnalyticsTracker.PageLinkType
import app.analytics.AnalyticsTracker.RecordingType
import app.norvator.tv.norvator.model.UserInfoModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction

interface AnalyticsTracker {

    /**
     * Kinds of linked page passed to eventAccessWebPage. Each constant carries its own typeName,
     * which can differ from its Kotlin name (POLICY carries "privacypol", OPEN_SOURCE_LIBS carries
     * "opensource"), so code that needs the string must read typeName, not name.
     */
    enum class PageLinkType(val typeName: String) {
        SUBSCRIPTION("subscription"),
        POLICY("privacypol"),
        TERMS("terms"),
        OPEN_SOURCE_LIBS("opensource"),
        SELF_CARE_PAGE ("self_care")
    }

    /**
     * Recording kinds passed to trackRecordingToggle. typeName keeps mixed case, so SERIE_NPVR
     * yields "serie_NPVR", neither the constant's name nor an all-lowercase form.
     */
    enum class RecordingType(val typeName: String) {
        SINGLE_NPVR("single_NPVR"),
        SERIE_NPVR("serie_NPVR")
    }

    /**
     * Accepts any Throwable, including Errors, whereas trackException takes only an Exception
     * together with a content id and a type.
     */
    fun trackThrowable(throwable: Throwable)

    fun trackCrashReported()

    fun setEnabled(shouldSendStats : Boolean)

    fun trackActivityStarted(activity: Activity, activityName: String)

    fun trackBackPressed()

    /**
     * params defaults to null, so event("x") passes null rather than an empty map. Under Kotlin
     * rules an override inherits this default and cannot declare its own.
     */
    fun event(name: String, params: Map<String, String>? = null)

    /**
     * contentOwner is the only optional argument, but the nullable seriesTitle and contentGenre
     * after it are still required. A caller that leaves out contentOwner must therefore pass those
     * two by name.
     */
    fun playerEvent(
        eventName: String,
        pageId: String,
        startingPoint: PlayerStartingPoint?,
        type: String,
        assetTitle: String,
        contentOwner: String? = null,
        seriesTitle: String?,
        contentGenre: String?
    )

    fun trackAutoStart(autoStart: Boolean)

    fun trackInit()

    fun trackAction(action: String)

    fun trackNamedEvent(name: String)

    fun trackMessage(message: String)

    fun trackAdProgress(adId: String?, progress: TrackingEvent)

    fun trackSplashShown()

    fun trackSubscriptionStarted()

    fun trackOnboardingDone()

    fun trackLoginState(isLoggedIn: Boolean)

    fun trackScreenExit()

    fun trackDownloadStarted()

    fun trackAvatarSelected(avatarId: String)

    fun trackRegisterStarted()

    fun trackLoginStarted()

    fun trackSignOut()

    fun trackParam(param: String)

    fun trackLoginButton()

    fun trackPageToggle(pageId: String, state: Boolean, assetTitle: String)

    fun trackCustomParams(params: Map<String, String>)

    fun trackBrowseStarted()

    fun trackUserType(userType: String?)

    fun trackPurchase(packageId: String?, planId: String?)

    fun trackPageShown(pageId: String)

    fun trackPageLoaded(pageId: String)

    fun trackPackageViewed(packageId: String?)

    fun trackFeedSelected(pageId: String, feedID: String)

    fun trackLevel(level: Int)

    fun trackErrorMessage(message: String?)

    fun trackUserInfo(userInfoModel: UserInfoModel)

    fun trackSubscribed()

    fun trackNotification(title: String, message_type: String, from: String)

    fun trackLoginSelected(selectedLogin: String, pageId: String)

    fun trackPageViewed(pageId: String)

    /** The user scrolled to the end of the page. */
    fun trackPageLeft(pageId: String)

    /** The "see all" button of the row [rowTitle] was clicked. */
    fun trackSeeAllClick(pageId: String, rowTitle: String)

    fun trackAssetDownload(pageId: String, assetTitle: String, seriesTitle: String?)

    fun trackAssetSelected(assetTitle: String)

    fun trackAssetOwner(assetTitle: String, owner: String?, seriesTitle: String?)

    fun trackAssetOpened(pageId: String, assetTitle: String, seriesTitle: String?)

    fun trackPageAsset(pageId: String, assetTitle: String, seriesTitle: String?)

    fun trackAssetState(pageId: String, assetTitle: String, seriesTitle: String?)

    fun trackAssetDetail(pageId: String, assetTitle: String, seriesTitle: String?)

    fun trackSeasonSelected(season: String?, seriesId: String?, seriesTitle: String?)

    fun trackPackageSelected(packageId: String?, planId: String?)

    fun trackPlanSelected(packageId: String?, planId: String?, pageId: String)

    fun trackPageError(pageId: String, errorCode: String?, messageDesc: String?)

    fun trackCastStopped()

    fun trackQualityChanged(pageId: String, quality: String)

    fun trackRegisterDone()

    fun trackOptionSelected(pageId: String, option: String)

    fun trackBackgroundAction()

    fun trackSearchClosed()

    fun trackCellularBlock(isCellularBlocked: Boolean)

    fun trackPageRefreshed(pageId: String)

    fun trackException(e: Exception, contentId: String, type: String)

    fun trackStateToggle(state: Boolean)

    fun trackAudioSubtitleChange(
        pageId: String,
        assetTitle: String,
        owner: String?,
        audioOption: String?,
        subtitleOption: String?
    )

    fun trackLogout()

    fun trackLogoutDone()

    fun trackAssetPlay(pageId: String, assetTitle: String, seriesTitle: String?)

    fun trackAssetTitleWithType(assetTitleWithType: String, owner: String?)

    fun trackVoucherOpened(pageId: String)

    fun trackPackageDetails(packageId: String?)

    fun trackKidsMode(isKids: Boolean)

    fun trackSettingsOpened()

    fun trackHomeOpened()

    fun trackSearch(query: String)

    fun trackAssetPageAction(pageId: String, assetTitle: String, seriesTitle: String?)

    fun trackFilterApplied(filterPageName: String, pageId: String?, filter: String?)

    fun trackPlayStopped()

    fun trackAssetGenres(pageId: String, assetTitle: String, seriesTitle: String?, genres: String?)

    fun trackCheckboxChange(checked: Boolean)

    fun trackProfileOpened()

    fun trackTitleViewed(title: String)

    fun trackTutorialShown()

    fun trackTutorialSkipped()

    fun trackPhoneLogin(isByPhoneNumber: Boolean)

    fun trackPhoneError()

    fun trackAlternateLogin()

    fun trackMemberDeleted()

    fun trackAppBackground()

    fun trackCast(castType: String, pageId: String)

    fun trackPlayStarted()

    fun trackProfileClosed()

    fun trackAdShown(adId: String?)

    fun trackRecordingToggle(recType: RecordingType, pageId: String, state: Boolean, assetTitle: String)

    fun trackAssetToggle(pageId: String, state: Boolean, assetType: AssetType, assetTitle: String?)

    fun trackGenresViewed(assetTitle: String, seriesTitle: String?, genres: String?)

    /**
     * Maps an authentication function to an action name. Register and SimpleSignup both give
     * "create", Login gives "signin", and any other value, such as Voucher, gives null, so callers
     * must handle a missing name. Unlike baseEventName, these strings have no trailing underscore,
     * and an implementation may override this default.
     */
    fun getAuthActionName(authFunction: AuthenticationFunction): String? = when (authFunction) {
        AuthenticationFunction.Register, AuthenticationFunction.SimpleSignup -> "create"
        AuthenticationFunction.Login -> "signin"
        else -> null
    }

    /**
     * errorCode defaults to null, so a download failure can be reported with only the titles.
     */
    fun eventDownloadError(assetTitle: String, seriesTitle: String?, errorCode: String? = null)

    /**
     * additionalParams defaults to null, as params does in event.
     */
    fun eventAccess(name: String, additionalParams: Map<String, String>? = null)

    /**
     * pageId may be left out. The enum supplies the page kind, and its string form is typeName.
     */
    fun eventAccessWebPage(type: PageLinkType, pageId: String? = null)

    /**
     * isNav defaults to false. feedPos and assetPos are passed as nullable strings, not numbers,
     * so any formatting is done by the caller.
     */
    fun eventDiscoveryAssetClicked(pageId: String, feedID: String, title: String, feedPos: String?, assetPos: String?, isNav: Boolean = false)

    /**
     * id defaults to null but comes before the required pageId. Omitting it therefore needs a
     * named call such as eventSwipeZap(pageId = p); a positional call must supply both.
     */
    fun eventSwipeZap(id: String? = null, pageId: String)

}
