/*
 * Turns each AnalyticsTracker call into a named event with a Bundle of parameters for Firebase
 * Analytics, and for some calls also sends it to ZenvotoHelper and ComponentHolder. The public
 * overrides fix the event name and choose the keys, then hand off to a few private builders:
 * logEventWithParams for content and free-form keys, logDownloadEvent for "download_" names,
 * logAssetStateEvent for "set_"/"delete_" pairs, and trackPackageEvent for package events that
 * also reach Zenvoto. Firebase events go through logFirebaseEvent, while user properties, the
 * current screen and collection state are set on FirebaseAnalytics directly. All fields are vals
 * and the class keeps no state between calls, so calls can come in any order.
 */
package analytics

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.os.bundleOf

import app.analytics.AnalyticsTracker
import app.analytics.AnalyticsTracker.PageLinkType
import app.analytics.AnalyticsTracker.RecordingType
import app.di.ComponentHolder
import app.di.module.AppPreferences
import app.norvator.tv.norvator.model.UserInfoModel
import app.norvator.tv.norvator.model.extensions.jonToStringWithComma
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction

import com.google.firebase.analytics.FirebaseAnalytics

import ads2.TrackingEvent
import zenvoto.ZenvotoHelper
import kotlinx.coroutines.CoroutineScope

/**
 * AnalyticsTracker implementation which logs events to Firebase Analytics and Zenvoto.
 */
class AnalyticsAgentHelper(
    private val applicationContext: Context,
    private val sharedPreferences: AppPreferences,
    private val firebaseAnalytics: FirebaseAnalytics,
    private val scope: CoroutineScope,
    private val zenvotoHelper: ZenvotoHelper
) : AnalyticsTracker {

    companion object {
        /**
         * Used only as the Log tag when trackParam gets a value it does not accept.
         */
        private const val TAG = "AnalyticsAgentHelper"
    }

    /**
     * A true value logs "set_shouldSendStats" and false logs "delete_shouldSendStats", both with
     * an empty Bundle because no optional arguments are passed. setEnabled calls this before it
     * changes collection.
     */
    private fun trackStatsToggle(shouldSendStats: Boolean) = logAssetStateEvent("shouldSendStats", state = shouldSendStats)

    /**
     * package_id is always a key, while package_selection and page_id are added only when
     * non-null. For example, trackPlanSelected("p1", "m", "home") logs "package_purchase" with
     * package_id=p1, package_selection=m and page_id=home.
     */
    private fun trackPackageEvent(event: String, packageId: String?, planId: String? = null, pageId: String? = null) {
        // bundleOf stores a null packageId as a key with a null value, so the key is still
        // present.
        val params = bundleOf("package_id" to packageId)
        planId?.let { params.putString("package_selection", it) }
        pageId?.let { params.putString("page_id", it) }

        // Zenvoto gets a String map of the same bundle before Firebase logs it. A null package_id
        // reaches Zenvoto as "".
        zenvotoHelper.trackEvent(event, params.bundleToMap())
        // Firebase gets the same Bundle that was mapped for Zenvoto, so a null package_id stays
        // null here.
        logFirebaseEvent(event, params)
    }

    /**
     * Single call site for Firebase events. The name and Bundle are passed on exactly as given.
     */
    private fun logFirebaseEvent(name: String, params: Bundle) {
        firebaseAnalytics.logEvent(name, params)
    }

    /**
     * With every argument left at its default, the event goes out with an empty Bundle. This
     * builder only talks to Firebase and never calls Zenvoto or ComponentHolder.
     */
    private fun logEventWithParams(
        event: String,
        id: String? = null,
        type: String? = null,
        details: String? = null,
        additionalParams: Map<String, String>? = null
    ) {
        val params = Bundle()
        id?.let { params.putString("content_id", it) }
        type?.let { params.putString("content_type", it) }
        details?.let { params.putString("details", it) }
        // The map entries are written after the fixed keys, so a map key of "content_id",
        // "content_type" or "details" replaces the value set above. For example, id "x" plus a map
        // entry content_id to "y" sends content_id=y.
        additionalParams?.forEach { (key, value) -> params.putString(key, value) }

        logFirebaseEvent(event, params)
    }

    /**
     * Each optional key is added only when its argument is non-null. For example,
     * trackPageAsset("p", "T", null) sends "download_pause" with page_id=p and asset_title=T and
     * no series_title.
     */
    private fun logDownloadEvent(
        eventName: String,
        pageId: String? = null,
        assetTitle: String? = null,
        seriesTitle: String? = null,
        genres: String? = null,
        option: String? = null,
        state: Boolean? = null,
        errorCode: String? = null
    ) {
        val params = Bundle()
        pageId?.let { params.putString("page_id", it) }
        assetTitle?.let { params.putString("asset_title", it) }
        seriesTitle?.let { params.putString("series_title", it) }
        genres?.let { params.putString("content_genre", it) }
        option?.let { params.putString("option", it) }
        // The Boolean is stored as the text "true" or "false" under the key "set".
        state?.let { params.putString("set", it.toString()) }
        errorCode?.let { params.putString("error_code", it) }

        // Every name passed in gets the "download_" prefix. For example, "error" is logged as
        // "download_error".
        logFirebaseEvent("download_$eventName", params)
    }

    /**
     * Only String values come through: getString returns null for a missing key or a non-String
     * value, and that becomes "". For example, bundleOf("package_id" to null) gives Firebase a
     * null entry but gives Zenvoto "package_id" -> "".
     */
    private fun Bundle.bundleToMap(): Map<String, String> {
        // A new map is built on each call, so later changes to the Bundle do not reach a map
        // returned earlier.
        return keySet().associate { key ->
            key.orEmpty() to getString(key).orEmpty()
        }
    }

    /**
     * Only the optional keys that are non-null are added. content_type comes from AssetType.type
     * and record_type from RecordingType.typeName.
     */
    private fun logAssetStateEvent(
        what: String,
        pageId: String? = null,
        state: Boolean,
        assetType: AssetType? = null,
        recType: RecordingType? = null,
        assetTitle: String? = null
    ) {
        val params = Bundle()
        assetType?.let { params.putString("content_type", it.type) }
        pageId?.let { params.putString("page_id", it) }
        recType?.let { params.putString("record_type", it.typeName) }
        assetTitle?.let { params.putString("asset_title", it) }

        // For example, trackPageToggle("p", false, "T") gives "delete_reminder" with page_id=p and
        // asset_title=T, and true would give "set_reminder".
        val eventName = if (state) "set_$what" else "delete_$what"
        logFirebaseEvent(eventName, params)
    }

    override fun trackCheckboxChange(checked: Boolean) {
        // The checkbox state picks between two event names, and neither event carries parameters.
        val checkValue = if (checked) "pg_enable" else "pg_disable"
        logEventWithParams(checkValue)
    }

    override fun trackCellularBlock(isCellularBlocked: Boolean) {
        // A blocked cellular state logs "set_wifi_only" and an unblocked one logs
        // "delete_wifi_only".
        logAssetStateEvent("wifi_only", state = isCellularBlocked)
    }

    override fun trackAssetTitleWithType(assetTitleWithType: String, owner: String?) {
        // asset_title is always sent. playerEvent also calls this method for trailers, passing
        // "<type>, <title>" as the title.
        val params = bundleOf("asset_title" to assetTitleWithType)
        owner?.let { params.putString("content_owner", it) }

        logFirebaseEvent("trailer", params)
    }

    override fun trackPageAsset(pageId: String, assetTitle: String, seriesTitle: String?) =
        logDownloadEvent("pause", pageId, assetTitle, seriesTitle)

    override fun trackAvatarSelected(avatarId: String) {
        // Keeps the text after the last '/'. For example, "avatars/kids/3.png" gives "3.png", a
        // string with no slash is kept whole, and a trailing slash gives "". split always returns
        // at least one element, so last() has an element to return.
        val avatar = avatarId.split('/').last()

        logFirebaseEvent("members_member_avatar_id", Bundle().apply {
            putString("id", avatar)
        })
    }

    override fun trackParam(param: String) {
        // The check is case-sensitive, so only "create" and "signin" are sent. Any other value,
        // including "CREATE", only writes an error log and sends no event.
        if (param != "create" && param != "signin") {
            Log.e(TAG, "Only accepted parameters are CREATE and SIGNIN! Param is: $param")
        } else logEventWithParams("login_prompt", additionalParams = mapOf("login_selection" to param))
    }

    override fun trackPageToggle(pageId: String, state: Boolean, assetTitle: String) =
        logAssetStateEvent("reminder", pageId, state, assetTitle = assetTitle)

    override fun trackScreenExit() = logEventWithParams("back")

    override fun trackFeedSelected(pageId: String, feedID: String) {
        // Joins the two ids with a comma and a space before trimming. For example, "home" and
        // "f12" give "home, f12".
        val feedIdEvent = String.format("%s, %s", pageId, feedID)

        logFirebaseEvent("access_viewall_page", Bundle().apply {
            putString("feed_id", feedIdEvent.trimToEventMax())
        })
    }

    override fun trackSearchClosed() = logEventWithParams("logged_out")

    override fun trackSplashShown() {
        // Sends a fixed source of "more". trackSignOut sends the same event name with source
        // "onstart".
        logFirebaseEvent("access_members_selection", Bundle().apply {
            putString("source", "more")
        })
    }

    override fun trackOnboardingDone() = logEventWithParams("volume")

    override fun trackTutorialShown() {
        // Sends the constant source "more" and no other keys.
        logFirebaseEvent("access_members_manager", Bundle().apply {
            putString("source", "more")
        })
    }

    override fun trackTutorialSkipped() = logEventWithParams("access_member_edit")

    override fun trackPageError(pageId: String, errorCode: String?, messageDesc: String?) {
        // A null result from errorCode becomes "", and a null message also becomes "" before it is
        // trimmed. This way all three keys hold Strings, so Zenvoto receives their values rather
        // than blanks.
        val errorCodeStr = errorCode(errorCode).orEmpty()
        val params = bundleOf(
            "page_id" to pageId,
            "error_code" to errorCodeStr,
            "message_description" to messageDesc.orEmpty().trimToEventMax()
        )
        // Zenvoto is called before Firebase, and both get the same three keys.
        zenvotoHelper.trackEvent("app_message", params.bundleToMap())
        logFirebaseEvent("app_message", params)
    }

    override fun trackAssetGenres(pageId: String, assetTitle: String, seriesTitle: String?, genres: String?) =
        logDownloadEvent("start", pageId, assetTitle, seriesTitle, genres)

    override fun trackCustomParams(params: Map<String, String>) {
        // Zenvoto and Firebase both get the caller's map unchanged under "access_details".
        zenvotoHelper.trackEvent("access_details", params)

        // The Bundle holds only the caller's keys because id, type and details are left null.
        logEventWithParams("access_details", additionalParams = params)
    }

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
        // Trailers are reported as a separate event
        if (startingPoint == PlayerStartingPoint.TRAILER) {
            // The trailer path logs "trailer" instead of eventName and returns early. pageId,
            // seriesTitle and contentGenre are dropped, and Zenvoto and ComponentHolder are not
            // called.
            trackAssetTitleWithType("$type, $assetTitle", contentOwner)
            return
        }

        // started_from is always a key, and its value is null when startingPoint is null. For
        // example, type "movie" with title "Up" gives asset_title "movie, Up".
        val params = bundleOf(
            "asset_title" to "$type, $assetTitle",
            "page_id" to pageId,
            "started_from" to startingPoint?.type
        )

        contentOwner?.let { params.putString("content_owner", it) }
        seriesTitle?.let { params.putString("series_title", it) }
        contentGenre?.let { params.putString("content_genre", it) }

        // Only "play" goes to Zenvoto and ComponentHolder, and both get the bare assetTitle.
        // Firebase gets "<type>, <assetTitle>", and the owner key there is "content_owner" instead
        // of "owner_name".
        if (eventName == "play") {
            // Zenvoto gets "" in place of a null owner or series title.
            zenvotoHelper.trackAssetView(assetTitle, contentOwner.orEmpty(), seriesTitle.orEmpty())
            val map = hashMapOf("asset_title" to assetTitle)
            contentOwner?.let { map["owner_name"] = it }
            seriesTitle?.let { map["series_title"] = it }
            // The map holds only asset_title plus whichever of owner_name and series_title are
            // non-null.
            ComponentHolder.getInstance().pushEvent("play", map)
        }

        // Every non-trailer eventName reaches Firebase, "play" included, and Firebase is called
        // after the other two sinks.
        logFirebaseEvent(eventName, params)
    }

    override fun trackDownloadStarted() = logEventWithParams("sms_authenticate")

    override fun trackFilterApplied(filterPageName: String, pageId: String?, filter: String?) {
        // The caller's filterPageName is used as the event name. putString with null stores a null
        // value, so both keys are present even when their arguments are null.
        val params = Bundle()
        params.putString("page_id", pageId)
        params.putString("filter_value", filter)
        logFirebaseEvent(filterPageName, params)
    }

    override fun trackException(e: Exception, contentId: String, type: String) {
        logFirebaseEvent("player_error", Bundle().apply {
            // javaClass.toString() gives "class " followed by the full class name, for example
            // "class java.io.IOException". error_mess is left out when the message is null.
            putString("error_type", e.javaClass.toString())
            e.message?.let { putString("error_mess", it) }
            putString("content_id", contentId)
            putString("content_type", type)
        })
    }

    /**
     * Sends "download_quality_Dont_ask" with set="true" or set="false" and no other keys.
     */
    override fun trackStateToggle(state: Boolean) = logDownloadEvent("quality_Dont_ask", state = state)

    override fun trackRecordingToggle(recType: RecordingType, pageId: String, state: Boolean, assetTitle: String) =
        logAssetStateEvent("recordings", pageId, state, recType = recType, assetTitle = assetTitle)

    override fun trackAssetDetail(pageId: String, assetTitle: String, seriesTitle: String?) =
        logDownloadEvent("renew", pageId, assetTitle, seriesTitle)

    override fun trackProfileOpened() = logEventWithParams("scrubber_action")

    override fun trackProfileClosed() = logDownloadEvent("edit_cancel")

    /**
     * Uses the AnalyticsTracker default implementation unchanged.
     */
    override fun getAuthActionName(function: AuthenticationFunction) =
        super<AnalyticsTracker>.getAuthActionName(function)

    override fun trackAudioSubtitleChange(pageId: String, assetTitle: String, owner: String?, audioOption: String?, subtitleOption: String?) {
        // asset_title and page_id are always present, and owner, audio and subtitle options are
        // added only when non-null.
        val params = Bundle()
        params.putString("asset_title", assetTitle)
        params.putString("page_id", pageId)
        owner?.let { params.putString("content_owner", it) }
        audioOption?.let { params.putString("audio_option", it) }
        subtitleOption?.let { params.putString("subtitles_option", it) }

        logFirebaseEvent("subtitles", params)
    }

    override fun trackLoginStarted() = logEventWithParams("select_login")

    /**
     * No page_id is sent for this event. error_code is added only when it is non-null.
     */
    override fun eventDownloadError(assetTitle: String, seriesTitle: String?, errorCode: String?) =
        logDownloadEvent("error", assetTitle = assetTitle, seriesTitle = seriesTitle, errorCode = errorCode)

    override fun trackAction(action: String) = logFirebaseEvent("message_action", bundleOf("action" to action))

    /**
     * Logs the name exactly as given, with an empty Bundle. event() differs in that it first
     * passes the name through adjustEventName.
     */
    override fun trackNamedEvent(name: String) = logEventWithParams(name)

    /**
     * Prefixes the name with "access_". A null map gives an empty Bundle, and trackVoucherOpened
     * uses this method to send "access_voucher" with page_id.
     */
    override fun eventAccess(name: String, additionalParams: Map<String, String>?) =
        logEventWithParams("access_$name", additionalParams = additionalParams)

    override fun trackSignOut() {
        // Sends the same event name as trackSplashShown, with "onstart" as the source instead of
        // "more".
        logFirebaseEvent("access_members_selection", Bundle().apply {
            putString("source", "onstart")
        })
    }

    override fun trackAssetState(pageId: String, assetTitle: String, seriesTitle: String?) =
        logDownloadEvent("status", pageId, assetTitle, seriesTitle)

    override fun eventDiscoveryAssetClicked(
        pageId: String,
        feedID: String,
        title: String,
        feedPos: String?,
        assetPos: String?,
        isNav: Boolean
    ) {
        val feedNameEventFormat = String.format("%s, %s", pageId, title)
        val feedIdEventFormat = String.format("%s, %s", pageId, feedID)
        // isNav switches the names of the title and position keys, while the values stay the same.
        val tvLibraryTitleParam = if (isNav) "nav_title" else "asset_title"
        val tvLibraryPosParam = if (isNav) "nav_pos" else "asset_pos"

        // For example, pageId "home", feedID "f1", title "Drama" and isNav false give feed_id
        // "home, f1" and asset_title "home, Drama". With isNav true the second key becomes
        // nav_title. feed_pos and the position key are added only when they are non-null.
        logFirebaseEvent("row_asset_selected", Bundle().apply {
            putString("feed_id", feedIdEventFormat.trimToEventMax())
            putString(tvLibraryTitleParam, feedNameEventFormat.trimToEventMax())
            feedPos?.let { putString("feed_pos", it) }
            assetPos?.let { putString(tvLibraryPosParam, it) }
        })
    }

    override fun trackSearch(query: String) = logEventWithParams(
        "search",
        additionalParams = mapOf("search_query" to query)
    )

    /**
     * Sends "download_quality" with page_id as its only key.
     */
    override fun trackPageViewed(pageId: String) = logDownloadEvent("quality", pageId = pageId)

    override fun trackPageLeft(pageId: String) {
        logFirebaseEvent("scroll_reach_end", Bundle().apply {
            putString("page_id", pageId)
        })
    }

    override fun trackOptionSelected(pageId: String, option: String) {
        // Both keys are always present.
        logFirebaseEvent("gdpr", bundleOf(
            "page_id" to pageId,
            "gdpr_option" to option)
        )
    }

    override fun trackRegisterStarted() = logEventWithParams("members_member_remove")

    override fun trackRegisterDone() = logEventWithParams(("untrusted_device"))

    override fun trackLogout() = logDownloadEvent("edit")

    /**
     * Uses eventAccess, so the event is logged as "access_voucher".
     */
    override fun trackVoucherOpened(pageId: String) = eventAccess("voucher", mapOf("page_id" to pageId))

    override fun trackAssetDownload(pageId: String, assetTitle: String, seriesTitle: String?) =
        logDownloadEvent("asset", pageId, assetTitle, seriesTitle)

    override fun trackAssetPageAction(pageId: String, assetTitle: String, seriesTitle: String?) =
        logDownloadEvent("page_action", pageId, assetTitle, seriesTitle)

    // A row's "see all" opens the same page as a selected feed.
    override fun trackSeeAllClick(pageId: String, rowTitle: String) = trackFeedSelected(pageId, rowTitle)

    override fun trackPackageSelected(packageId: String?, planId: String?) {
        // Sends the "package_selection" event name with the plan under package_selection, and no
        // page_id.
        trackPackageEvent("package_selection", packageId, planId)
    }

    override fun trackActivityStarted(activity: Activity, activityName: String) {
        // Logs no event. The screen class override passed as the third argument is null.
        firebaseAnalytics.setCurrentScreen(activity, activityName, null)
    }

    override fun eventAccessWebPage(type: PageLinkType, pageId: String?) =
        logEventWithParams("access_${type.typeName}", additionalParams = pageId?.let { mapOf("page_id" to it) })

    override fun trackPackageDetails(packageId: String?) {
        trackPackageEvent("package_content", packageId)
    }

    override fun trackKidsMode(isKids: Boolean) {
        logFirebaseEvent("members_member_kids_switched", Bundle().apply {
            // The flag is sent as the text "true" or "false".
            putString("kids", isKids.toString())
        })
    }

    /**
     * The same logout is reported to three sinks: Zenvoto, ComponentHolder and Firebase.
     */
    override fun trackSettingsOpened() {
        zenvotoHelper.trackEvent("logout")
        ComponentHolder.getInstance().sendEvent("logout")

        // Firebase is called last and gets an empty Bundle, after Zenvoto and
        // ComponentHolder.sendEvent.
        logEventWithParams("logout")
    }

    override fun trackAssetOwner(assetTitle: String, owner: String?, seriesTitle: String?) {
        // The map holds only asset_title plus whichever of content_owner and series_title are
        // non-null. For example, a null owner leaves two keys at most.
        val map = hashMapOf("asset_title" to assetTitle)
        owner?.let { map["content_owner"] = it }
        seriesTitle?.let { map["series_title"] = it }
        // The asset details in map go only to Firebase. Zenvoto and ComponentHolder get the bare
        // event with no parameters.
        zenvotoHelper.trackEvent("play_duration_30")
        ComponentHolder.getInstance().sendEvent("play_duration_30")

        logEventWithParams("play_duration_30", additionalParams = map)
    }

    override fun eventSwipeZap(id: String?, pageId: String) =
        logEventWithParams("swipe_zap", additionalParams = mapOf("page_id" to pageId))

    override fun trackUserInfo(userInfoModel: UserInfoModel) {

        // The products and offers blocks work the same way. Each maps the list to its ids and
        // joins them with jonToStringWithComma, passing 36 as the second argument.
        var productsTV: String? = null
        userInfoModel.products?.let { products ->
            val tmpSet = products.map {
                it.id
            }
            productsTV = jonToStringWithComma(tmpSet, 36)
        }

        var offersTV: String? = null
        userInfoModel.offers?.let { products ->
            val tmpSet = products.map {
                it.id
            }
            offersTV = jonToStringWithComma(tmpSet, 36)
        }

        // Each of the three user properties is set only when its source is non-null. A null source
        // leaves that property as it was in Firebase.
        userInfoModel.communityName?.let {
            firebaseAnalytics.setUserProperty("user_community", it)
        }
        productsTV?.let {
            firebaseAnalytics.setUserProperty("user_products", it)
        }
        offersTV?.let {
            firebaseAnalytics.setUserProperty("user_offers", it)
        }
    }

    override fun trackLogoutDone() = logEventWithParams("select_mobile_data_usage")

    override fun trackLoginState(isLoggedIn: Boolean) {
        val params = Bundle().apply {
            // The value is a String, so bundleToMap passes "true" or "false" on unchanged.
            putString("logged_in", isLoggedIn.toString())
        }

        // bundleToMap is called twice, so Zenvoto and ComponentHolder each get their own map. The
        // order is Zenvoto, then pushEvent, then Firebase.
        zenvotoHelper.trackEvent("logged_in", params.bundleToMap())
        ComponentHolder.getInstance().pushEvent("logged_in", params.bundleToMap())

        logFirebaseEvent("logged_in", params)
    }

    override fun trackQualityChanged(pageId: String, quality: String) =
        logDownloadEvent("option", pageId, option = quality)

    override fun trackAssetPlay(pageId: String, assetTitle: String, seriesTitle: String?) =
        logDownloadEvent("resume", pageId, assetTitle, seriesTitle)

    override fun trackPlayStarted() = logEventWithParams("members_error_maxmembers")

    override fun trackInit() = logEventWithParams("10sec_action")

    override fun trackGenresViewed(assetTitle: String, seriesTitle: String?, genres: String?) =
        logDownloadEvent("finish", assetTitle = assetTitle, seriesTitle = seriesTitle, genres = genres)

    override fun trackAutoStart(autoStart: Boolean) =
        logFirebaseEvent("continue_watching", bundleOf(("auto_start") to autoStart.toString()))

    override fun trackMessage(message: String) {
        val params = Bundle().apply {
            putString("error", message)
        }

        logFirebaseEvent("session_failed", params)
    }

    override fun trackPlanSelected(packageId: String?, planId: String?, pageId: String) =
        trackPackageEvent("package_purchase", packageId, planId, pageId)

    override fun trackAssetSelected(assetTitle: String) {
        val params = Bundle().apply {
            putString("asset_title", assetTitle)
        }

        logFirebaseEvent("reminder", params)
    }

    override fun trackPhoneLogin(isByPhoneNumber: Boolean) {
        val params = Bundle().apply {
            putString("is_by_phone_number", isByPhoneNumber.toString())
        }

        logFirebaseEvent("send_authentication_code", params)
    }

    override fun trackLoginButton() = logEventWithParams("remove_connected_device")

    override fun trackPurchase(packageId: String?, planId: String?) =
        trackPackageEvent("app_purchase", packageId, planId)

    override fun trackErrorMessage(message: String?) {
        // A null message is stored as a null reason for Firebase and reaches Zenvoto as "".
        val params = bundleOf("reason" to message)

        zenvotoHelper.trackEvent("iap_transaction_failed", params.bundleToMap())
        logFirebaseEvent("iap_transaction_failed", params)
    }

    override fun trackPageShown(pageId: String) =
        logEventWithParams("live_tv_action", additionalParams = hashMapOf("page_id" to pageId))

    override fun trackBackPressed() = logEventWithParams("sms_code_error")

    override fun trackAdShown(adId: String?) {
        val params = Bundle().apply {
            // A null adId becomes "", so ad_id is always a String.
            putString("ad_id", adId.orEmpty())
        }
        logFirebaseEvent("avod_skipped", params)
    }

    override fun trackNotification(title: String, message_type: String, from: String) {
        // All three keys are always present.
        logFirebaseEvent("message_details", bundleOf(
            "title" to title,
            "type" to message_type,
            "opened_from" to from)
        )
    }

    /**
     * The title is sent as content_id.
     */
    override fun trackTitleViewed(title: String) = logEventWithParams("rent", id = title)

    override fun trackAppBackground() = logEventWithParams("access_member_add")

    override fun trackBackgroundAction() = logEventWithParams("background_action")

    override fun trackMemberDeleted() = logEventWithParams("members_member_remove")

    override fun trackPhoneError() = logEventWithParams("sms_msisdn_error")

    override fun trackAlternateLogin() = logEventWithParams("login_with_username")

    /**
     * The level is sent as text rather than as an Int.
     */
    override fun trackLevel(level: Int) = logFirebaseEvent("pg_set_level", bundleOf("level" to level.toString()))

    override fun trackUserType(userType: String?) {
        // A null or blank userType returns without doing anything. No user property is set and no
        // sink is called.
        userType?.takeIf { it.isNotBlank() }?.let {
            val channelOrder = sharedPreferences.getChannelOrder()

            firebaseAnalytics.apply {
                setUserProperty("user_status", channelOrder)
                setUserProperty("user_type", userType)
            }

            // Firebase gets channelOrder as it was returned, while Zenvoto gets "" if that value
            // is null.
            zenvotoHelper.setUserState(userType, channelOrder.orEmpty())
            ComponentHolder.getInstance().pushUserType(userType)
        }
    }

    override fun trackCast(castType: String, pageId: String) = logEventWithParams(
        "cast_connect",
        additionalParams = mapOf("cast_type" to castType, "page_id" to pageId)
    )

    override fun trackCastStopped() = logEventWithParams("login_with_username")

    override fun trackThrowable(throwable: Throwable) {
        // os_version and app_version go into the Bundle as Ints. stackTrace.last() is the
        // outermost frame of the call chain, not the point where the throwable was created, and
        // its fileName can be null.
        logFirebaseEvent("chromecastObfuscateException", bundleOf(
            "device_brand" to Build.MANUFACTURER,
            "device_model" to Build.MODEL,
            "os_version" to Build.VERSION.SDK_INT,
            "app_version" to 1717682323,
            "last_stacktrace_element" to throwable.stackTrace.last().fileName
        ))
    }

    override fun trackCrashReported() = logDownloadEvent("edit_delete")

    override fun setEnabled(shouldSendStats: Boolean) {
        // The toggle event is logged before collection changes, so switching off logs
        // "delete_shouldSendStats" while collection is still on.
        trackStatsToggle(shouldSendStats)
        firebaseAnalytics.setAnalyticsCollectionEnabled(shouldSendStats)
    }

    override fun trackAdProgress(adId: String?, progress: TrackingEvent) {
        val params = Bundle().apply {
            putString("ad_id", adId.orEmpty())
            // progress.key is sent as the progress value, and ad_id is "" when adId is null.
            putString("progress", progress.key)
        }
        logFirebaseEvent("avod_display", params)
    }

    override fun trackPageLoaded(pageId: String) {
        val params = Bundle().apply {
            // Sends page_id under the "cast_menu" event.
            putString("page_id", pageId)
        }
        logFirebaseEvent("cast_menu", params)
    }

    override fun trackSeasonSelected(season: String?, seriesId: String?, seriesTitle: String?) {
        val params = Bundle().apply {
            // Null values are stored as null entries, so season, series_title and serieId are
            // always present.
            putString("season", season)
            putString("series_title", seriesTitle)
            putString("serieId", seriesId)
        }
        logFirebaseEvent("access_season", params)
    }

    override fun trackPageRefreshed(pageId: String) =
        logEventWithParams("restart_tv_action", additionalParams = hashMapOf("page_id" to pageId))

    override fun trackPackageViewed(packageId: String?) {
        // The package_id key is present even when packageId is null.
        trackPackageEvent("more_package", packageId)
    }

    override fun trackHomeOpened() = logEventWithParams("sms_msisdn_error")

    override fun trackBrowseStarted() {
        // Firebase is called before Zenvoto, which is the reverse of the order used by the other
        // two-sink methods.
        logEventWithParams("access_introduction")
        // Zenvoto gets the bare event name with no parameters.
        zenvotoHelper.trackEvent("access_introduction")
    }

    override fun trackAssetOpened(pageId: String, assetTitle: String, seriesTitle: String?) =
        logDownloadEvent("delete", pageId, assetTitle, seriesTitle)

    override fun trackAssetToggle(pageId: String, state: Boolean, assetType: AssetType, assetTitle: String?) =
        logAssetStateEvent("favourite", pageId, state, assetType, assetTitle = assetTitle)

    override fun trackLoginSelected(selectedLogin: String, pageId: String) {
        val params = bundleOf(
            "login_selection" to selectedLogin,
            "page_id" to pageId
        )
        // Both values are non-null Strings, so Zenvoto receives the same two entries that Firebase
        // gets.
        zenvotoHelper.trackEvent("login_prompt", params.bundleToMap())
        logFirebaseEvent("login_prompt", params)
    }

    override fun trackSubscriptionStarted() = logEventWithParams("resend_code")

    override fun event(name: String, params: Map<String, String>?) {
        // The params are sent unchanged as additional keys, while the name goes through
        // adjustEventName before it is logged.
        logEventWithParams(name.adjustEventName(), additionalParams = params)
    }

    override fun trackSubscribed() = logEventWithParams("show_tips")

    override fun trackPlayStopped() = logEventWithParams("switch_channel")
}
