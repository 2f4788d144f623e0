/*
 * Tracks which cast devices are nearby and how far a cast session has progressed, and publishes
 * both to the UI through LiveData and flows. Construction registers a session listener and a media
 * router callback. Router events rebuild `castDevices` in a coroutine, and an observer turns that
 * list into UNAVAILABLE or AVAILABLE. Session start or resume marks the selected route CONNECTED,
 * registers a remote media callback, and moves the state to CASTING once media is loaded. Session
 * failures move the state to FAILED. The remote callback pushes the asset id, stream type, play
 * status and active tracks into flows. `castState`, `selectedRouteInfo`, `isCallbackRegistered`
 * and the last emitted asset id are shared by all of these callbacks.
 */
package cast2

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import androidx.mediarouter.media.MediaRouter.RouteInfo

import app.norvator.tv.norvator.model.tvapi.StreamType

import cast2.CastState.STATE_AVAILABLE
import cast2.CastState.STATE_CASTING
import cast2.CastState.STATE_CONNECTED
import cast2.CastState.STATE_CONNECTING
import cast2.CastState.STATE_FAILED
import cast2.CastState.STATE_UNAVAILABLE

import app.di.module.AppPreferences

import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import livedata.SingleLiveEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * `castContext` may be null; every use goes through a safe call, so without it no session listener
 * is added and media lookups yield nothing. `isChromecastEnabled` gates listener registration and
 * every fetch, while `isCastingEnabled` gates only `refreshDevicesIfEmpty`.
 */
class CastViewRepository(
    private val scope: CoroutineScope,
    sharedPrefs: AppPreferences,
    private val castContext: CastContext?,
    private val router: MediaRouter,
    private val mediaRouteSelector: MediaRouteSelector,
    private val isCastingEnabled: Boolean,
    private val isChromecastEnabled: Boolean,
    private val isPlayServicesAvailable: Boolean
) {
    private val CAST_FILTER_CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST"
    /**
     * Built from the API key in preferences; this is one of the categories a route's control
     * filter may start with and still count as compatible.
     */
    private val CAST_FILTER_CATEGORY_ID =
        "com.google.android.gms.cast.CATEGORY_CAST//${sharedPrefs.getApiKey()}///ALLOW_IPV6"
    private val CAST_FILTER_CATEGORY_NAMESPACE =
        "com.google.android.gms.cast.CATEGORY_CAST//urn:x-cast:com.google.cast.media//ALLOW_IPV6"

    /**
     * `isCastCompatibleRoute` checks only the first category of each control filter against this
     * list.
     */
    private val filtersCategories = arrayListOf(
        CAST_FILTER_CATEGORY,
        CAST_FILTER_CATEGORY_ID,
        CAST_FILTER_CATEGORY_NAMESPACE,
    )

    var isRestoreHandled: Boolean = false

    private var streamTypeFromOnMetadataUpdate: StreamType? = null
    /**
     * Holds the last asset id that was emitted; `onMetadataUpdated` compares against it, so
     * repeated metadata for the same asset emits nothing.
     */
    private var assetIdFromOnMetadataUpdate: String = ""
    /**
     * Set only by `selectConnectedRoute` and cleared on route unselect; `getModelName` reads it.
     */
    private var selectedRouteInfo: MediaRouter.RouteInfo? = null
    /**
     * The running device scan; it is cancelled before each new fetch so that only the latest scan
     * posts `castDevices`.
     */
    private var pingJob: Job? = null
    private var job: Job? = null
    /**
     * Stops the remote callback being registered twice across session start and resume; only
     * `unregisterRemoteCallback` clears it.
     */
    private var isCallbackRegistered = false

    val selectedCastDevice = MutableLiveData<CastDevice2<*>>()
    val castDevices = MutableLiveData<List<CastDevice2<RouteInfo>>>()
    val routeUnselectedCallback = SingleLiveEvent<RouteInfo>()
    val routeSelectedCallback = SingleLiveEvent<RouteInfo>()
    val selectedId = MutableLiveData("0")
    val castState = MutableLiveData(STATE_UNAVAILABLE)
    /**
     * Carries the error code from session end, start or resume failures; it is posted, so it
     * arrives on the main thread later.
     */
    val onSessionFailed = MutableLiveData<Int>()
    /**
     * With replay = 1, a collector that subscribes late still receives the last asset id and
     * stream type.
     */
    private val _onMetadataUpdated = MutableSharedFlow<Pair<String, StreamType>>(replay = 1)
    val onMetadataUpdated: Flow<Pair<String, StreamType>> = _onMetadataUpdated
    /**
     * A StateFlow drops equal consecutive values, so an unchanged `isPlaying` is not re-emitted.
     */
    val _onStatusUpdated: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val onStatusUpdated: Flow<Boolean> = _onStatusUpdated
    /**
     * Stays null until the first status update, and becomes null again when the media status is
     * absent.
     */
    private val _onActiveTracksUpdate: MutableStateFlow<LongArray?> = MutableStateFlow(null) // holds activeTracks ids
    val onActiveTracksUpdate: Flow<LongArray?> = _onActiveTracksUpdate

    private fun observeCastDevices() {
        // Registration errors are printed and swallowed, so construction still completes and the
        // device observer below is still attached.
        if (isChromecastEnabled && isPlayServicesAvailable) {
            try {
                addSessionListener()
                addRouterCallback()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // `observeForever` has no lifecycle owner, so this runs for the repository's lifetime.
        // LiveData requires it, and the `value` setters, to run on the main thread. A non-empty
        // list only promotes from UNAVAILABLE: if the state is CONNECTED and a rescan posts 2
        // devices, it stays CONNECTED.
        castDevices.observeForever { list ->
            if (list.isEmpty()) castState.value = STATE_UNAVAILABLE
            else if (castState.value == STATE_UNAVAILABLE) castState.value = STATE_AVAILABLE
        }
    }

    private fun addSessionListener() {
        // Ends and failures go to `setFailedState`, starts and resumes go to
        // `handleSessionConnected`, and the remaining callbacks only log.
        castContext?.sessionManager?.addSessionManagerListener(object :
            SessionManagerListener<CastSession> {
            override fun onSessionEnded(session: CastSession, error: Int) {
                setFailedState(session, error)
                Log.d(TAG, "Session ended, error code : $error")
            }

            override fun onSessionEnding(session: CastSession) {
                Log.d(TAG, "Session ending")
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                setFailedState(session, error)
                Log.d(TAG, "Session on resume failed, error code : $error")
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                handleSessionConnected(session)
                Log.d(TAG, "Session on resumed")
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                Log.d(TAG, "Session resuming")
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                setFailedState(session, error)
                Log.d(TAG, "Session start failed, error code : $error")
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                handleSessionConnected(session)
                Log.d(TAG, "Session started")
            }

            override fun onSessionStarting(session: CastSession) {
                Log.d(TAG, "Session starting")
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                // Suspension leaves `castState` unchanged. It only drops the remote callback and
                // clears the flag, so a later resume can register it again.
                unregisterRemoteCallback(session)
                Log.d(TAG, "Session on suspended")
            }
        }, CastSession::class.java)
    }

    private fun handleSessionConnected(session: Session?) {
        updateSessionState(session)
        // The state is updated first, so the route is already CONNECTED before media callbacks can
        // move it to CASTING.
        registerRemoteCallback(session)
    }

    private fun emitMetadataUpdate(assetId: String, streamType: StreamType) {
        // The id is stored synchronously, before the launch, so a second metadata callback that
        // arrives before the emission already sees the new id and is dropped.
        assetIdFromOnMetadataUpdate = assetId
        streamTypeFromOnMetadataUpdate = streamType
        // `emit` on a replaying shared flow can suspend for slow collectors, so it runs in a
        // coroutine rather than inside the callback.
        scope.launch {
            _onMetadataUpdated.emit(assetId to streamType)
        }
    }

    /**
     * Marks the selected route as connected for an active session,
     * then switches to casting when media is already loaded.
     */
    private fun updateSessionState(session: Session?) {
        selectConnectedRoute(session)
        updateCastingState()
    }

    private fun updateCastingState() {
        val mediaInfo: MediaInfo? = castContext?.sessionManager?.currentCastSession
            ?.remoteMediaClient
            ?.mediaInfo

        if (mediaInfo != null) {
            // Only CONNECTED or CONNECTING are promoted. For example, on a resume with media
            // loaded, `selectConnectedRoute` sets CONNECTED and this then sets CASTING. AVAILABLE
            // and FAILED are left unchanged.
            if (castState.value == STATE_CONNECTED || castState.value == STATE_CONNECTING) {
                castState.value = STATE_CASTING
            }
        }
    }

    private fun addRouterCallback(performActiveScan: Boolean = false) {
        // Discovery is always requested; an active scan is added only when the caller asks for
        // one.
        val flags =
            (if (performActiveScan) MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN else 0) or MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY
        router.addCallback(
            mediaRouteSelector, mediaRouterCallback,
            flags
        )
    }

    private fun removeRouterCallback() {
        router.removeCallback(mediaRouterCallback)
    }

    /**
     * Added, removed and changed routes each trigger a full rescan. Selection only sets
     * CONNECTING, and the session listener takes the state further.
     */
    private val mediaRouterCallback = object : MediaRouter.Callback() {
        override fun onRouteAdded(router: MediaRouter, route: RouteInfo) {
            fetchChromecasts()
        }

        override fun onRouteRemoved(router: MediaRouter, route: RouteInfo) {
            fetchChromecasts()
        }

        override fun onRouteSelected(router: MediaRouter, route: RouteInfo, reason: Int) {
            castState.value = STATE_CONNECTING
        }

        override fun onRouteChanged(router: MediaRouter, route: RouteInfo) {
            fetchChromecasts()
        }

        override fun onRouteUnselected(router: MediaRouter, route: RouteInfo, reason: Int) {
            routeUnselectedCallback.value = route
            // The selected route is cleared before the rescan, so `getModelName` returns ""
            // afterwards. If the rescan finds nothing, the observer then drops the state to
            // UNAVAILABLE.
            selectedRouteInfo = null
            castState.value = STATE_AVAILABLE
            fetchChromecasts()
        }
    }

    fun registerRemoteCallback(sessionCandidate: Session?) {
        if (!isCallbackRegistered) {
            (sessionCandidate as? CastSession)?.remoteMediaClient?.registerCallback(
                remoteMediaClientCallback
            )
            // The flag is set after the attempt whether or not the cast succeeded, so later calls
            // do nothing until `unregisterRemoteCallback` clears it.
            isCallbackRegistered = true
        }
    }

    fun restartScan(performActiveScan: Boolean) {
        // The callback is removed and re-added so that the new scan flags take effect.
        removeRouterCallback()
        addRouterCallback(performActiveScan)
    }

    // A route is compatible when none of its control filters carries a foreign category.
    fun isCastCompatibleRoute(route: RouteInfo): Boolean {
        return !route.controlFilters.any {
            // Filters with no categories are ignored, and a route with no filters is compatible.
            // One filter whose first category is outside `filtersCategories` makes the whole route
            // incompatible.
            it.countCategories() > 0 && !filtersCategories.contains(it.getCategory(0))
        }
    }

    fun getModelName(): String {
        // Returns "" when no route is selected or its extras hold no cast device.
        return CastDevice.getFromBundle(selectedRouteInfo?.extras)?.modelName ?: ""
    }

    private val remoteMediaClientCallback: RemoteMediaClient.Callback =
        object : RemoteMediaClient.Callback() {
            // Whenever new metadata for the currently playing media item becomes available.
            override fun onMetadataUpdated() {
                // Reads the custom data of the current session's media status. Without an
                // "assetId" key, only `updateCastingState` runs. Inside the inner `run`, `this` is
                // the result of `getStreamType`, which is paired with a changed asset id.
                castContext?.sessionManager?.currentCastSession?.remoteMediaClient?.mediaStatus?.customData?.run {
                    if (has("assetId")) {
                        getStreamType(castContext).run {
                            getString("assetId").takeIf { newAssetId ->
                                newAssetId != assetIdFromOnMetadataUpdate
                            }?.let { assetId ->
                                emitMetadataUpdate(assetId, this)
                            }
                        }
                    }
                }
                // Runs on every metadata update, so the state moves to CASTING as soon as media
                // info exists.
                updateCastingState()
            }

            // Whenever there is a change in `MediaStatus`.
            override fun onStatusUpdated() {
                // Publishes the play flag and the active track ids of the current session's
                // client.
                castContext?.sessionManager?.currentCastSession?.remoteMediaClient?.apply {
                    _onStatusUpdated.value = isPlaying
                    _onActiveTracksUpdate.value = mediaStatus?.activeTrackIds
                }
            }
        }

    /**
     * Property initializers run in textual order, so both callback objects above are already
     * assigned when `observeCastDevices` registers them. Moving this block higher would register
     * nulls.
     */
    init {
        observeCastDevices()
    }

    private fun fetchChromecasts() {
        if (!isChromecastEnabled) return
        Log.d(TAG, "getChromecasts()")
        pingJob?.cancel()
        // `postValue` is used because the scope's dispatcher may run this off the main thread.
        pingJob = scope.launch {
            val routes = router.routes
            val devices = collectDevices(routes)
            castDevices.postValue(devices)
        }
    }

    /**
     * Deduplicates routes by device address, keeping the first route per address. Routes without a
     * device, or without video-out capability, are dropped. The reachability checks run one route
     * at a time in list order.
     */
    private suspend fun collectDevices(candidates: List<RouteInfo>): List<CastDevice2<RouteInfo>> =
        candidates
            .distinctBy { it.getDeviceAddress() }
            .mapNotNull { route ->
                route.device()?.let { device ->
                    Log.d(TAG, "device: $device")
                    if (device.hasCapability(CastDevice.CAPABILITY_VIDEO_OUT)) {
                        if (!route.isReachable(PING_ATTEMPTS, PING_TIMEOUT)) return@mapNotNull null
                        return@mapNotNull CastDevice2(
                            route,
                            device.friendlyName,
                            CastDevice2.DeviceType.CHROMECAST
                        )
                    }
                    return@mapNotNull null
                }
            }

    private fun setFailedState(session: CastSession?, error: Int) {
        // The guard makes repeated failure callbacks post one error and unregister only once,
        // until another transition leaves FAILED.
        if (castState.value != STATE_FAILED) {
            castState.value = STATE_FAILED
            onSessionFailed.postValue(error)
            unregisterRemoteCallback(session)
        }
    }

    private fun selectConnectedRoute(session: Session?) {
        // The selected route is used only if it is not the default route, a session exists, and
        // the state is not already CONNECTED or CASTING. This stops a resume from posting
        // routeSelectedCallback twice.
        var connectedRoute = router.selectedRoute.takeUnless { route ->
            route == router.defaultRoute || session == null ||
                castState.value == STATE_CONNECTED || castState.value == STATE_CASTING
        }

        // A route that qualifies is stored for `getModelName` after its selection event is posted.
        if (connectedRoute != null) {
            routeSelectedCallback.postValue(connectedRoute)
            castState.value = STATE_CONNECTED
            selectedRouteInfo = connectedRoute
        }
    }

    private fun unregisterRemoteCallback(session: Session?) {
        // The flag is cleared even when the session is not a `CastSession`.
        isCallbackRegistered = false
        (session as? CastSession)?.remoteMediaClient?.unregisterCallback(
            remoteMediaClientCallback
        )
    }

    /**
     * Reapplies the route and casting state for an already active session; unlike a session start,
     * it does not register the remote callback.
     */
    fun reattachSession() {
        castContext?.sessionManager?.currentCastSession?.let { session ->
            updateSessionState(session)
        }
    }

    fun observeCastState(): LiveData<CastState> = castState

    /** Looks for cast devices when none are known yet. */
    fun startDiscovery() = refreshDevicesIfEmpty()

    fun refreshDevicesIfEmpty() {
        // Both `isCastingEnabled` and, inside `fetchChromecasts`, `isChromecastEnabled` must be
        // true for a scan to run.
        if (!isCastingEnabled) return

        if (castDevices.value.isNullOrEmpty()) {
            fetchChromecasts()
        }
    }

    companion object {
        private const val TAG = "CastViewRepository"
        /**
         * Both values are passed to `isReachable` for each video-capable route.
         */
        private const val PING_TIMEOUT = 3000
        private const val PING_ATTEMPTS = 8
    }
}
