package app.analytics

import android.app.Activity
import ads2.TrackingEvent
import app.analytics.AnalyticsTracker.PageLinkType
import app.analytics.AnalyticsTracker.RecordingType
import app.norvator.tv.norvator.model.UserInfoModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.AssetType

/**
 * Implements every AnalyticsTracker method as a no-op: nothing is stored, sent or thrown.
 * getAuthActionName is not overridden, so it still returns the interface's names.
 */
class DefaultAnalyticsTracker : AnalyticsTracker {

    /**
     * The throwable is dropped, not rethrown or logged, so failures passed here leave no trace.
     */
    override fun trackThrowable(throwable: Throwable) {
        // do nothing
    }

    override fun trackCrashReported() {
        // do nothing
    }

    /**
     * Ignored: passing true enables nothing, since no method here records anything.
     */
    override fun setEnabled(shouldSendStats: Boolean) {
        // do nothing
    }

    /**
     * The Activity is not retained, so no reference outlives the call.
     */
    override fun trackActivityStarted(activity: Activity, activityName: String) {
        // do nothing
    }

    override fun trackBackgroundAction() {
        // do nothing
    }


    override fun trackPageViewed(pageId: String) {
        // do nothing
    }

    override fun trackPageLeft(pageId: String) {
        // do nothing
    }

    override fun trackSeeAllClick(pageId: String, rowTitle: String) {
        // do nothing
    }

    override fun trackPageError(pageId: String, errorCode: String?, messageDesc: String?) {
        // do nothing
    }


    override fun trackSubscriptionStarted() {
        // do nothing
    }

    override fun trackAssetSelected(assetTitle: String) {
        // do nothing
    }

    override fun trackAssetTitleWithType(assetTitleWithType: String, owner: String?) {
        // do nothing
    }

    override fun trackPackageSelected(packageId: String?, planId: String?) {
        // do nothing
    }

    override fun trackPhoneLogin(isByPhoneNumber: Boolean) {
        // do nothing
    }

    override fun trackPhoneError() {
        // do nothing
    }

    override fun trackAlternateLogin() {
        // do nothing
    }

    override fun trackMemberDeleted() {
        // do nothing
    }

    override fun trackAppBackground() {
        // do nothing
    }

    override fun trackPlayStarted() {
        // do nothing
    }

    override fun trackPlayStopped() {
        // do nothing
    }

    override fun trackLoginState(isLoggedIn: Boolean) {
        // do nothing
    }

    override fun trackBrowseStarted() {
        // do nothing
    }

    override fun trackUserType(userType: String?) {
        // do nothing
    }

    override fun trackSubscribed() {
        // do nothing
    }

    /**
     * params arrives null when the caller omits it, from the interface default; an override cannot
     * restate it.
     */
    override fun event(name: String, params: Map<String, String>?) {
        // do nothing
    }

    override fun trackPlanSelected(packageId: String?, planId: String?, pageId: String) {
        // do nothing
    }

    override fun trackPurchase(packageId: String?, planId: String?) {
        // do nothing
    }

    override fun trackCustomParams(params: Map<String, String>) {
        // do nothing
    }

    override fun trackAssetOpened(pageId: String, assetTitle: String, seriesTitle: String?) {
        // do nothing
    }

    override fun trackPageAsset(pageId: String, assetTitle: String, seriesTitle: String?) {
        // do nothing
    }

    override fun trackAssetState(pageId: String, assetTitle: String, seriesTitle: String?) {
        // do nothing
    }

    override fun trackLogout() {
        // do nothing
    }

    override fun trackAssetDownload(pageId: String, assetTitle: String, seriesTitle: String?) {
        // do nothing
    }

    override fun trackTutorialShown() {
        // do nothing
    }

    override fun trackTutorialSkipped() {
        // do nothing
    }

    override fun trackScreenExit() {
        // do nothing
    }

    override fun trackSplashShown() {
        // do nothing
    }

    override fun trackQualityChanged(pageId: String, quality: String) {
        // do nothing
    }

    override fun trackAutoStart(autoStart: Boolean) {
        // do nothing
    }

    override fun trackSeasonSelected(season: String?, seriesId: String?, seriesTitle: String?) {
        // do nothing
    }

    override fun trackCheckboxChange(checked: Boolean) {
        // do nothing
    }

    override fun trackRegisterStarted() {
        // do nothing
    }

    override fun trackRegisterDone() {
        // do nothing
    }

    override fun trackPageShown(pageId: String) {
        // do nothing
    }

    override fun trackPageLoaded(pageId: String) {
        // do nothing
    }

    override fun trackPageRefreshed(pageId: String) {
        // do nothing
    }

    override fun trackAssetOwner(assetTitle: String, owner: String?, seriesTitle: String?) {
        // do nothing
    }

    override fun trackAdShown(adId: String?) {
        // do nothing
    }

    override fun trackOptionSelected(pageId: String, option: String) {
        // do nothing
    }

    override fun trackFilterApplied(filterPageName: String, pageId: String?, filter: String?) {
        // do nothing
    }

    override fun trackNotification(title: String, message_type: String, from: String) {
        // do nothing
    }

    override fun trackCastStopped() {
        // do nothing
    }

    override fun trackAudioSubtitleChange(
        pageId: String,
        assetTitle: String,
        owner: String?,
        audioOption: String?,
        subtitleOption: String?
    ) {
        // do nothing
    }

    override fun trackParam(param: String) {
        // do nothing
    }

    override fun trackNamedEvent(name: String) {
        // do nothing
    }

    override fun trackAction(action: String) {
        // do nothing
    }

    override fun trackPageToggle(pageId: String, state: Boolean, assetTitle: String) {
        // do nothing
    }

    /**
     * contentOwner is null when omitted, via the interface; seriesTitle and contentGenre must
     * still be supplied by callers.
     */
    override fun playerEvent(
        eventName: String,
        pageId: String,
        startingPoint: PlayerStartingPoint?,
        type: String,
        assetTitle: String,
        contentOwner: String?,
        seriesTitle: String?,
        contentGenre: String?
    ) {
        // do nothing
    }

    override fun trackAssetPlay(pageId: String, assetTitle: String, seriesTitle: String?) {
        // do nothing
    }

    override fun trackFeedSelected(pageId: String, feedID: String) {
        // do nothing
    }

    override fun trackTitleViewed(title: String) {
        // do nothing
    }

    override fun trackInit() {
        // do nothing
    }

    /**
     * errorCode is null when the caller omits it; the default lives on the interface declaration.
     */
    override fun eventDownloadError(assetTitle: String, seriesTitle: String?, errorCode: String?) {
        // do nothing
    }

    override fun trackAssetGenres(pageId: String, assetTitle: String, seriesTitle: String?, genres: String?) {
        // do nothing
    }

    override fun trackProfileClosed() {
        // do nothing
    }

    override fun trackDownloadStarted() {
        // do nothing
    }

    override fun trackLogoutDone() {
        // do nothing
    }

    /**
     * Any Int is accepted, including zero and negatives; nothing is checked.
     */
    override fun trackLevel(level: Int) {
        // do nothing
    }

    override fun trackPackageDetails(packageId: String?) {
        // do nothing
    }

    override fun trackProfileOpened() {
        // do nothing
    }

    /**
     * progress is non-null but unused; adId may be null.
     */
    override fun trackAdProgress(adId: String?, progress: TrackingEvent) {
        // do nothing
    }

    override fun trackErrorMessage(message: String?) {
        // do nothing
    }

    override fun trackSettingsOpened() {
        // do nothing
    }

    override fun trackHomeOpened() {
        // do nothing
    }

    override fun trackSignOut() {
        // do nothing
    }

    override fun trackLoginStarted() {
        // do nothing
    }

    override fun trackSearchClosed() {
        // do nothing
    }

    override fun trackLoginSelected(selectedLogin: String, pageId: String) {
        // do nothing
    }

    override fun trackLoginButton() {
        // do nothing
    }

    override fun trackCast(castType: String, pageId: String) {
        // do nothing
    }

    /**
     * The exception is swallowed; contentId and type are discarded with it.
     */
    override fun trackException(e: Exception, contentId: String, type: String) {
        // do nothing
    }

    /**
     * The query text is neither stored nor sent.
     */
    override fun trackSearch(query: String) {
        // do nothing
    }

    override fun trackOnboardingDone() {
        // do nothing
    }

    override fun trackMessage(message: String) {
        // do nothing
    }

    override fun trackBackPressed() {
        // do nothing
    }

    override fun trackVoucherOpened(pageId: String) {
        // do nothing
    }

    /**
     * additionalParams is null when omitted, per the interface default.
     */
    override fun eventAccess(name: String, additionalParams: Map<String, String>?) {
        // do nothing
    }

    override fun trackAvatarSelected(avatarId: String) {
        // do nothing
    }

    override fun trackKidsMode(isKids: Boolean) {
        // do nothing
    }

    /**
     * The model is not read, so none of its fields leave this call.
     */
    override fun trackUserInfo(userInfoModel: UserInfoModel) {
        // do nothing
    }

    override fun trackCellularBlock(isCellularBlocked: Boolean) {
        // do nothing
    }

    override fun trackAssetPageAction(pageId: String, assetTitle: String, seriesTitle: String?) {
        // do nothing
    }

    override fun trackAssetDetail(pageId: String, assetTitle: String, seriesTitle: String?) {
        // do nothing
    }

    override fun trackStateToggle(state: Boolean) {
        // do nothing
    }

    /**
     * recType is ignored, so single and series recordings are treated alike.
     */
    override fun trackRecordingToggle(
        recType: RecordingType,
        pageId: String,
        state: Boolean,
        assetTitle: String
    ) {
        // do nothing
    }

    override fun trackAssetToggle(pageId: String, state: Boolean, assetType: AssetType, assetTitle: String?) {
        // do nothing
    }

    override fun trackGenresViewed(assetTitle: String, seriesTitle: String?, genres: String?) {
        // do nothing
    }

    /**
     * pageId is null when omitted; the typeName of type is never read here.
     */
    override fun eventAccessWebPage(type: PageLinkType, pageId: String?) {
        // do nothing
    }

    override fun trackPackageViewed(packageId: String?) {
        // do nothing
    }

    /**
     * isNav arrives false when omitted, from the interface default; positions stay strings.
     */
    override fun eventDiscoveryAssetClicked(
        pageId: String,
        feedID: String,
        title: String,
        feedPos: String?,
        assetPos: String?,
        isNav: Boolean
    ) {
        // do nothing
    }


    /**
     * id defaults to null via the interface; callers omitting it pass pageId by name.
     */
    override fun eventSwipeZap(id: String?, pageId: String) {
        // do nothing
    }
}
