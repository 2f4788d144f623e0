/*
 * Wraps the SmartLib streaming-session library to attach ad tracking and analytics parameters to
 * an ExoPlayer. init configures the SmartLib singleton. createMediaSourceListener then stops any
 * previous session and creates a new one. It attaches the player, registers ad listeners when
 * advertising is enabled, fills in user and asset custom parameters, and returns the session's
 * media-source listener. Ad data from the library is mapped, cached and pushed to an AdTracker,
 * which also receives the progress and skip events forwarded here. currentSession is the shared
 * state read by resolveUrl, createStopMarker, getPlaybackPosition and isIdle, and stopSession
 * clears it along with the tracker and cached ad data.
 */
package ads

import android.app.Application
import android.os.Build
import android.util.Log

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSourceEventListener

import app.di.module.AppPreferences
import app.helpers.isNotNullAndNotEmpty
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.NorvatorAdBreakData
import app.norvator.tv.norvator.model.player.NorvatorAdData
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker

import features.AppConfigProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import network.RequestsHelper

import tv.zenmetor.smartlib.SmartLib
import tv.zenmetor.smartlib.ad.AdBreakData
import tv.zenmetor.smartlib.ad.AdManager
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.session.streaming.StreamingSession

class NorvatorAdManager(
    private val application: Application,
    private val sharedPrefs: AppPreferences,
    private val userDataProvider: UserDataProvider,
    private val requestsHelper: RequestsHelper,
    private val scope: CoroutineScope,
    private val flavorConstants: AppConfigProvider,
) {

    /**
     * Tracker built in setAdListeners for the active session; onStreamProgress, onAdEvent and
     * stopSession reach it only through this field, so it stays null when advertising is disabled.
     */
    private var currenAdsListener: AdTracker? = null
    private var currentSession: StreamingSession? = null
    /**
     * Set by onAdDataReceived and cleared by stopSession, so it holds ad data only while a session
     * is active.
     */
    private var currentAdData: NorvatorAdData? = null

    /**
     * This class itself calls only onAdData; the callback is also handed to AdTracker, which is
     * built with it.
     */
    interface AdCallback {
        fun onAdData(adData: NorvatorAdData)
        fun onAdBreak(adBreakData: NorvatorAdBreakData)
        fun onAdEnd()
    }

    /**
     * Maps the raw ad breaks and caches the result before notifying anyone. The caller is told
     * only when the mapped data carries fast-forward restriction intervals, while the tracker
     * always gets the whole-stream data.
     */
    private fun onAdDataReceived(callback: AdCallback, value: ArrayList<AdBreakData>?) {
        Log.d(TAG, "on new ad Data = $value")
        value!!.forEach {
            Log.d(TAG, "ad Duration = = ${it.duration}")
        }
        val adData = NorvatorAdDataMapper.map(value)
        currentAdData = adData
        currenAdsListener?.setWholeStreamAdData(adData)

        if (adData.playbackRestrictions.disallowFastForwardIntervals.isNotNullAndNotEmpty()) {
            callback.onAdData(adData)
        }
    }

    // Prefixes every non-blank host that has no scheme yet
    private fun buildServiceUrls(smartlibService: String?): String? {
        if (smartlibService == null) return null
        val urls = smartlibService.split(",")
        val scheme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            "https://"
        } else {
            "http://"
        }
        return urls.map { if (it.isBlank() || it.contains("http://") || it.contains("https://")) it else scheme + it }.joinToString(",")
    }

    private fun getUserAccountId(): String = userDataProvider.userAccountId

    /**
     * The stats title is preferred over the plain title; the nullable stats fields are sent only
     * when present.
     */
    private fun setAssetParameters(session: StreamingSession, asset: ShortAsset, mediaUrl: MediaUrl) {
        session.setCustomParameter(ASSET_ID, asset.id)
        session.setCustomParameter(ASSET_TYPE, asset.type.type)
        session.setCustomParameter(ASSET_TITLE, asset.statsAssetTitle ?: asset.title)
        session.setParameterIfNotNull(STATS_ASSET_TYPE, mediaUrl.statsAssetType)
        session.setParameterIfNotNull(STATS_CHANNEL_NAME, mediaUrl.statsChannelName)
        session.setParameterIfNotNull(STATS_OWNER_NAME, mediaUrl.statsOwnerName)
        session.setParameterIfNotNull(STATS_SESSION_ID, mediaUrl.statsSessionId)
    }

    /**
     * A null value is skipped, so the session never receives that key rather than receiving an
     * empty one.
     */
    private fun StreamingSession.setParameterIfNotNull(key: String, value: String?) {
        value?.let { this.setCustomParameter(key, it) }
    }

    private fun setUserParameters(session: StreamingSession) {
        session.setParameterIfNotNull(BRAND, userDataProvider.brandId)
        session.setParameterIfNotNull(ENV, userDataProvider.environment)
        session.setParameterIfNotNull(RESELLER, userDataProvider.resellerId)
        session.setParameterIfNotNull(COMMUNITY, userDataProvider.community)
        session.setParameterIfNotNull(DEVICE_TYPE, requestsHelper.getDeviceType())
        session.setParameterIfNotNull(DEVICE_MODEL, userDataProvider.deviceModel)
        session.setParameterIfNotNull(DEVICE_OEM, userDataProvider.deviceManufacturer)
        session.setParameterIfNotNull(OS_VERSION, userDataProvider.oSVersion)
        session.setParameterIfNotNull(APP_VERSION, userDataProvider.applicationVersion)
        session.setParameterIfNotNull(USER_LOGIN, userDataProvider.userName)
        session.setParameterIfNotNull(DEVICE_SERIAL, requestsHelper.getDeviceSerial())
        session.setParameterIfNotNull(USER_GUID, userDataProvider.userGUID)
    }

    /**
     * The listeners are assigned before activateAdvertising is called, so ad events and data
     * produced on activation already have a receiver.
     */
    private fun setAdListeners(session: StreamingSession, callback: AdCallback) {
        if (flavorConstants.isAdvertisingEnabled()) {
            currenAdsListener = AdTracker(callback)
            session.adEventsListener = currenAdsListener
            session.adDataListener = createAdDataListener(callback)
            session.activateAdvertising()
            session.adUserInteraction("click")
        }
    }

    private fun createAdDataListener(callback: AdCallback): AdManager.AdDataListener {
        return AdManager.AdDataListener { value -> onAdDataReceived(callback, value) }
    }

    /**
     * Re-applies the current account id as the SmartLib UUID each time the collected preference
     * flow emits, for as long as scope stays active.
     */
    private fun startUuidSync() {
        scope.launch {
            sharedPrefs.asPreferencesFlow { getLastSearch() }.collect {
                SmartLib.getInstance().setUUID(getUserAccountId())
            }
        }
    }

    /**
     * Clears the tracker's whole-stream data before dropping the reference, then stops the library
     * session. Afterwards isIdle returns true and getCurrentAdData returns null.
     */
    fun stopSession() {
        currenAdsListener?.setWholeStreamAdData(null)
        currenAdsListener = null
        currentSession?.stopStreamingSession()
        currentAdData = null
        currentSession = null
    }

    fun getCurrentAdData(): NorvatorAdData? = currentAdData

    /**
     * The session made here is not stored in currentSession, so resolveUrl, createStopMarker,
     * getPlaybackPosition and stopSession do not see it.
     */
    fun createSession(player: ExoPlayer, assetMediaUrl: AssetMediaUrl, callback: AdCallback? = null): StreamingSession {
        val session = SmartLib.getInstance().createStreamingSession()
        session?.apply {
            attachPlayer(player)
            callback?.let { setAdListeners(this, it) }
            setUserParameters(this)
            setAssetParameters(this, assetMediaUrl.asset, assetMediaUrl.mediaUrl)
        }
        return session!!
    }

    /**
     * Ad time is removed from the content duration. For example, a duration of 600000 with ads of
     * 30000 and 15000 gives 555000. Without a current session the result is null.
     */
    fun createStopMarker(contentDuration: Long, isFinished: Boolean): ShortStopMarker? {
        // takeIf drops an empty list, so reduce below only ever runs on at least one element and
        // an empty ad list counts as 0.
        val adsList = currentSession?.adList?.takeIf { it.isNotNullAndNotEmpty() }
        val adDuration = adsList?.map { it.duration }?.reduce { acc, i -> acc + i } ?: 0L
        val externalContentDuration = contentDuration - adDuration
        return currentSession?.let { session ->
            ShortStopMarker(session.positionForBookmark, externalContentDuration, isFinished)
        }
    }

    fun resolveUrl(currentURL: String): String? = currentSession?.resolve(currentURL)

    fun init() {
        if (!sharedPrefs.isKidsProfile()) return
        SmartLib.getInstance().apply {
            init(application, buildServiceUrls(sharedPrefs.getPinCode()), "", sharedPrefs.getDeviceOs())
            setUUID(getUserAccountId())
            setOption(202, 2)
            LoggerManager.a().setLogLevel(sharedPrefs.getPageSize())
            startUuidSync()
        }
    }

    fun isInitialized(): Boolean = SmartLib.getInstance().isInitialized

    fun isIdle(): Boolean = currentSession == null

    /**
     * stopSession runs first so the previous tracker and session are torn down before the new
     * session replaces them. The safe cast yields null when there is no session or its listener is
     * not a MediaSourceEventListener.
     */
    fun createMediaSourceListener(player: ExoPlayer, assetMediaUrl: AssetMediaUrl, callback: AdCallback): MediaSourceEventListener? {
        stopSession()
        currentSession = SmartLib.getInstance().createStreamingSession()
        currentSession?.apply {
            attachPlayer(player)
            setAdListeners(this, callback)
            setUserParameters(this)
            setAssetParameters(this, assetMediaUrl.asset, assetMediaUrl.mediaUrl)
        }
        return currentSession?.listener as? MediaSourceEventListener
    }

    fun onStreamProgress(streamProgress: Long, streamTimeStamp: Long?) {
        currenAdsListener?.updateProgress(streamProgress, streamTimeStamp)
    }

    fun onAdEvent(id: String?) {
        currenAdsListener?.setSkipAdId(id)
    }

    /**
     * Without a current session the bookmark position is returned unchanged. Otherwise, 61000 asks
     * the session to map 60000.
     */
    fun getPlaybackPosition(positionInBookmark: Long): Long {
        // The bookmark position is moved back by one second before it is mapped to a playback position
        return currentSession?.getPositionForPlayback(positionInBookmark - 1000L)
            ?: positionInBookmark
    }

    companion object {

        private const val TAG = "BpkNorvator"
        private const val BRAND = "brandId"
        private const val ENV = "environment"
        private const val RESELLER = "resellerId"
        private const val COMMUNITY = "communityName"
        private const val DEVICE_MODEL = "deviceModel"
        private const val DEVICE_TYPE = "deviceType"
        private const val DEVICE_OEM = "deviceOem"
        private const val OS_VERSION = "osVersion"
        private const val APP_VERSION = "appVersion"
        private const val USER_LOGIN = "userLogin"
        private const val DEVICE_SERIAL = "deviceSerial"
        private const val USER_GUID = "userGUID"

        private const val ASSET_ID = "assetId"
        private const val ASSET_TYPE = "assetType"
        private const val ASSET_TITLE = "assetTitle"

        private const val STATS_ASSET_TYPE = "statsAssetType"
        private const val STATS_CHANNEL_NAME = "channelName"
        private const val STATS_OWNER_NAME = "ownerName"
        private const val STATS_SESSION_ID = "statsSessionId"
    }
}
