/*
 * Plays assets on a Google Cast receiver as a CastPlayerBase implementation. loadAndPlay caches
 * the asset and session and registers a callback on the custom message namespace. It then fetches
 * a mirror token in a coroutine, builds a MediaInfo carrying custom data and loads it through
 * RemoteMediaClient; each load result republishes trickplay restrictions and tracks and passes any
 * error to onError. Receiver messages are JSON objects with "type" and "data", dispatched to
 * stop-marker, track and ad handlers that emit on flows. Position, duration, stream type and live
 * range come from castContext extension properties, with cached values as fallback.
 */
package app.cast.player

import android.net.Uri
import android.util.Log
import androidx.lifecycle.Observer
import app.cast.ui.StopMarkerFlowDelegate
import app.cast.ui.StreamTypeResolver
import app.di.module.AppPreferences
import app.helpers.asJSONObject
import app.player.track.ShortMediaTrack
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.cast.CastEvent
import app.norvator.tv.norvator.model.cast.MirrorTokenRequest
import app.norvator.tv.norvator.model.cast.MirrorType
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.stopmarker.TvApiService
import app.util.db.JsonUtils
import cast.CastController
import cast2.CastViewRepository
import cast2.approximateLiveRangeEnd
import cast2.approximateStreamPosition
import cast2.liveSeekableRange
import cast2.playlist
import cast2.restrictions
import cast2.streamDuration
import cast2.streamPosition
import cast2.streamType
import cast2.trackInfo
import castmessage.wrap
import com.google.android.gms.cast.CastStatusCodes
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLiveSeekableRange
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.images.WebImage
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import mediainfo.CastMediaInfoBuilder
import org.json.JSONObject
import playback.AdsDataParser
import playback.MediaTrackParser
import playback.StopMarkersParser
import playback.TrickplayRestrictions

/**
 * castContext may be null; every Cast call goes through safe calls, so a null context turns
 * playback, seeking and messaging into no-ops.
 */
class ChromecastController(
    mirrorHandler: CastController,
    tvApiTransaction: TvApiService,
    castDevicesRepository: CastViewRepository,
    private val castContext: CastContext?,
    private val featureLevel: Int,
    private val gson: Gson,
    scope: CoroutineScope,
    private val sharedPrefs: AppPreferences,
    private val castStopMarkerEvent: StopMarkerFlowDelegate
) :
    CastPlayerBase(
        scope = scope,
        mirrorHandler = mirrorHandler,
        tvApiTransaction,
        castDevicesRepository = castDevicesRepository
    ) {

    private var remoteMediaClient: RemoteMediaClient? = null
    private var castSession: CastSession? = null
    /**
     * Captured once at construction, so a null castContext leaves it null and endCastSession and
     * registerMessageCallbacks do nothing.
     */
    private var sessionManager: SessionManager? = castContext?.sessionManager
    /**
     * Set by loadAndPlay and loadCastAsset and cleared by clearCurrentAsset; getDuration,
     * streamType and currentCastAsset read it.
     */
    private var currentAsset: CastAsset? = null
    /**
     * Returns the cached asset only when the receiver's assetId equals the asset id or channel id
     * and the stream types agree. For example, with a cached channel id "c1", a receiver reporting
     * "c1" while both types are LIVE_TV returns the asset, while any other assetId returns null.
     */
    override val currentCastAsset: CastAsset?
        get() {
            val streamUrl = castContentId
            val streamType = streamType
            return if ((streamUrl == currentAsset?.asset?.id || streamUrl == currentAsset?.channel?.id)
                && streamType == currentAsset?.streamType) currentAsset else null
        }

    private var currentStreamType: StreamType? = null

    /**
     * Runs before the isPlaying initializer below, because Kotlin runs init blocks and property
     * initializers in declaration order, so setupListeners must not read isPlaying.
     */
    init {
        setupListeners()
    }

    private val isPlaying: StateFlow<Boolean> = castDevicesRepository._onStatusUpdated

    // Duration of a restarted past program: up to the live edge while it is still running, else its full length.
    private fun getPastAssetDuration(currentProgram: ShortAsset?): Long {
        // A null live range counts as still running. The receiver's duration or approximate live
        // range end is preferred, else elapsed time since the start; getNow() 1600 with startTime
        // 1000 gives 600.
        if (currentProgram is PastAsset && getLiveRange()?.isLiveDone != true) {
            return getCurrentPositionMillis() ?: (getNow() - currentProgram.startTime)
        }
        // A finished past program reports its full length, so endTime 5000 and startTime 2000 give
        // 3000; anything that is not a PastAsset gives 0.
        return if (currentProgram is PastAsset && getLiveRange()?.isLiveDone == true) currentProgram.endTime - currentProgram.startTime else 0
    }

    /**
     * Prefers the receiver's reported position, then its approximation, then the last value
     * getProgress stored.
     */
    private val currentPosition: Long
        get() = castContext.streamPosition ?: castContext.approximateStreamPosition ?: lastProgress

    override fun getPlayerType(): PlayerTypes {
        return PlayerTypes.CHROMECAST
    }

    override val playlistParam: String? get() {
        return castContext.playlist
    }

    override fun setPlayerType(type: PlayerTypes) { }

    override fun showError(translatedLabel: String?, errorOSD: OSDData) {
    }

    /**
     * These three getters fall back to empty strings when no session or device is present and are
     * only read by createMirrorTokenRequest.
     */
    private val deviceId: String
        get() = sessionManager?.currentCastSession?.castDevice?.deviceId ?: ""

    private val deviceName: String
        get() = sessionManager?.currentCastSession?.castDevice?.friendlyName ?: ""

    private val modelName: String
        get() = sessionManager?.currentCastSession?.castDevice?.modelName ?: ""

    private fun createMediaInfo(
        token: String,
        currentAsset: CastAsset,
        stopMarker: ShortStopMarker?,
        shouldPause: Boolean,
        pausePosition: Long?,
        preferredSubtitles: String?,
        preferredAudio: String?
    ): MediaInfo {
        // The receiver gets the mirror token, stop marker, pause request and preferred track
        // languages through this custom data.
        val customData = CastMediaInfoBuilder.buildCustomData(
            currentAsset = currentAsset,
            token = token,
            stopMarker = stopMarker,
            castDeviceName = getCastDeviceName(),
            languageCode = sharedPrefs.languageCode,
            shouldPause = shouldPause,
            pausePosition = pausePosition,
            preferredSubtitles = preferredSubtitles,
            preferredAudio = preferredAudio
        )

        // Every load is declared as a buffered stream, whatever the asset's stream type.
        return MediaInfo.Builder(CastMediaInfoBuilder.buildContentUrl(currentAsset))
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setMetadata(createMetadata(currentAsset))
            .setCustomData(customData)
            .build()
    }

    private fun createMetadata(currentAsset: CastAsset): MediaMetadata {
        val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        // Live TV with a channel shows the channel logo; everything else uses the asset's portrait
        // image, and without an image the metadata carries only the title.
        val images = if (currentAsset.streamType == StreamType.LIVE_TV && currentAsset.channel != null) {
            currentAsset.channel?.images?.getImageAndPickQuality(AssetImageType.CHANNEL_LOGO)
        } else {
            currentAsset.asset.images.getImageAndPickQuality(AssetImageType.PORTRAIT)
        }

        mediaMetadata.putString(MediaMetadata.KEY_TITLE, currentAsset.asset.title)
        images?.let { image -> mediaMetadata.addImage(WebImage(Uri.parse(image.url))) }

        return mediaMetadata
    }

    override fun getDuration(): Long {
        // Caches the result in lastDuration: -1 without a client, 0 for live TV, the past-asset
        // duration for restart streams, else the receiver's stream duration.
        lastDuration = when {
            remoteMediaClient == null  -> -1
            streamType == StreamType.LIVE_TV -> 0
            isTimeshiftAvailable() -> getPastAssetDuration(currentAsset?.asset)
            else -> remoteMediaClient!!.streamDuration
        }
        return lastDuration
    }

    private fun parseErrorBody(body: JSONObject): GenericErrorResponse? {
        return try {
            // Any parse failure yields null, so callers treat a malformed body as carrying no
            // error.
            gson.fromJson(body.toString(), GenericErrorResponse::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun extractErrorResponse(result: RemoteMediaClient.MediaChannelResult): GenericErrorResponse? {
        val customData = result.customData ?: return null
        // A top-level "Message" key means the whole custom data is the error body; otherwise a
        // nested "error" object is parsed, and neither gives null.
        return when {
            customData.has(MESSAGE_KEY) -> parseErrorBody(customData)
            customData.has(ERROR_KEY) -> {
                val errorBody = customData.getJSONObject(ERROR_KEY)
                parseErrorBody(errorBody)
            }
            else -> null
        }
    }

    private fun getFeatureLevel(): Int {
        val regex = """urn:x-cast:tv.norvator.cast.featurelevel.(\d+)""".toRegex()

        // The receiver advertises its feature level as a namespace, so
        // "urn:x-cast:tv.norvator.cast.featurelevel.7" yields 7.
        val supportedNamespaces = castSession?.applicationMetadata?.supportedNamespaces
        val featureLevelString = supportedNamespaces?.firstOrNull { it.contains(FEATURE_LEVEL_PREFIX) }

        val matchResult = featureLevelString?.let { regex.find(it) }

        // Without a session, a matching namespace or a regex match, DEFAULT_FEATURE_LEVEL (4) is
        // sent.
        return matchResult?.groupValues?.get(1)?.toInt() ?: DEFAULT_FEATURE_LEVEL
    }

    override fun release() { }

    override fun releasePlayer() = release()

    override fun getProgress(): Long {
        // Without a client the previous progress is kept, so the UI holds its last position
        // instead of jumping to zero.
        lastProgress = if (remoteMediaClient == null) {
            lastProgress
        } else {
            currentPosition
        }
        return lastProgress
    }

    override fun clampPosition(position: Long): Long {
        return position
    }

    override fun setChannelId(id: String?) {
    }

    override val isPlayingFlow: StateFlow<Boolean> get() = isPlaying

    /**
     * Called after every load result; the two emits run in separate coroutines, so their relative
     * order is not fixed.
     */
    override fun restartPlayer() {
        getCurrentTrackInfo()?.let { data ->
            scope.launch { _ffRestrictions.emit(data) }
        }

        getCastTracks()?.let {
            scope.launch {
                _mediaTrackData.emit(ArrayList(it))
            }
        }
    }

    override fun setEndTime(endTime: Long){
        // no - op
    }

    override fun clearPlayback() {
    }

    fun requestStatus() {
        // Goes through the live session's client rather than the cached one, so it works before
        // ensureSession has run.
        castContext?.sessionManager?.currentCastSession?.remoteMediaClient?.requestStatus()
    }

    override fun seekToTimeMillis(timeMillis: Long) {
        // Clamps into the live seekable range when one exists: with range 100..500, 50 becomes
        // 100, 700 becomes 500 and 300 stays.
        val time = getLiveRange()?.let {
            when {
                timeMillis < it.startTime -> it.startTime
                timeMillis > it.endTime -> it.endTime
                else -> timeMillis
            }
        } ?: timeMillis
        val options = MediaSeekOptions.Builder().setPosition(time).build()
        // Uses the cached client, so nothing happens until ensureSession has filled it.
        this.remoteMediaClient?.seek(options)
    }

    override fun runAfterResume(doAfterOnResumeController: () -> Unit) {
        // Re-registers the repository's remote callback on the current session before running the
        // resume action.
        castDevicesRepository.registerRemoteCallback(castContext?.sessionManager?.currentCastSession)
        doAfterOnResumeController()
    }

    override fun loadAndPlay(
        currentAsset: CastAsset,
        stopMarker: ShortStopMarker?,
        onError: (CastAsset, GenericErrorResponse) -> Unit,
        shouldPause: Boolean,
        pausePosition: Long?,
        preferredSubtitles: String?,
        preferredAudio: String?,
        doAfterSuccess: () -> Unit
    ) {
        Log.d("ChromecastCastView", "playUrl")
        // All three caches are set before the asynchronous token fetch, so getters see the new
        // asset even if the load later fails.
        currentStreamType = currentAsset.streamType
        currentlyPlayingAsset = currentAsset
        this.currentAsset = currentAsset
        // Only the session is refreshed here; the cached remoteMediaClient is refreshed in
        // ensureSession, and only while it or the session is null.
        castSession = castContext?.sessionManager?.currentCastSession
        // Callbacks are registered before loading so that messages the receiver sends in answer to
        // the load are handled.
        registerMessageCallbacks()
        startPlayback(currentAsset, stopMarker, onError, shouldPause, pausePosition, preferredSubtitles, preferredAudio, doAfterSuccess)
    }

    override fun clearCurrentAsset() {
        currentAsset = null
    }

    override fun setSelectedTrackIds(ids: LongArray) {
        // The chosen ids are forwarded on the custom namespace only after the receiver confirms
        // the track change.
        castContext?.sessionManager?.currentCastSession?.remoteMediaClient?.setActiveMediaTracks(ids)
            ?.setResultCallback(object : ResultCallback<RemoteMediaClient.MediaChannelResult> {
                override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
                    if (result.status.isSuccess) {
                        sendActiveTrackIdsInternal(ids)
                    }
                    Log.d("ChromecastCastView", "setActiveMediaTracks isSuccess=${result.status.isSuccess}")
                }
            })
    }

    override fun updateProgress(streamProgress: Long) { }

    override fun requestTracks(setTracks: (ArrayList<ShortMediaTrack>) -> Unit) {
        scope.launch {
            // first() suspends until the track flow yields a value, so the callback may run some
            // time after this call returns.
            setTracks(_mediaTrackData.first())
        }
    }

    /**
     * Timeshift here means only that the receiver reports a RESTART stream.
     */
    override fun isTimeshiftAvailable(): Boolean = castContext.streamType == StreamType.RESTART

    override fun reloadTracks() {
        // Tells the receiver an ad was skipped; the result callback only logs.
        val skippedMessage = castContext?.sessionManager?.currentCastSession?.sendMessage(
            NORVATOR_MESSAGE_NAMESPACE,
            gson.toJson(CastEvent(AD_SKIPPED))
        )
        skippedMessage?.setResultCallback(AdSkippedCallback)
    }

    override fun isPlaying(): Boolean {
        // Reads the current session's client rather than the cached field, so it reflects sessions
        // started elsewhere.
        val remoteMediaClient = castContext?.sessionManager?.currentCastSession?.remoteMediaClient
        return remoteMediaClient != null && remoteMediaClient.isPlaying
    }

    fun getCastTracks(): List<ShortMediaTrack>? = castContext.trackInfo

    override fun getAssetParams(): MSQAssetParams? = null

    override fun loadCastAsset(castAsset: CastAsset) {
        currentAsset = castAsset
    }

    override val castContentId: String? get() {
        return castContext?.sessionManager?.currentCastSession?.remoteMediaClient
            ?.let {
                // The media status custom data is checked first; the media info's custom data is
                // the fallback for the same key.
                if (it.mediaStatus?.customData?.has("assetId") == true) it.mediaStatus?.customData?.getString("assetId")
                else it.mediaInfo?.customData?.getString("assetId")
            }
    }

    override val streamType: StreamType? get() {
        // This fallback runs only when the receiver reports no stream type, so
        // isTimeshiftAvailable() normally passes false here.
        return castContext.streamType ?: currentAsset?.let { StreamTypeResolver.resolve(it.asset, isTimeshiftAvailable()) }
    }

    override fun getBufferedPosition(): Long = 0L

    override fun getCurrentPositionMillis(): Long? {
        // Returns the receiver's stream duration, else the approximate live range end, else null;
        // getPastAssetDuration relies on this order.
        val duration = castContext.streamDuration
        val timeshiftAsset = castContext.approximateLiveRangeEnd
        return duration ?: timeshiftAsset
    }

    fun getCurrentTrackInfo(): TrickplayRestrictions? {
        return this.castContext.restrictions
    }

    fun getLiveRange(): MediaLiveSeekableRange? {
        return castContext.liveSeekableRange
    }

    override fun togglePause(force: Boolean, doOnRestart: () -> Unit) {
        remoteMediaClient?.let {
            // While live TV plays, doOnRestart replaces pausing; in all other cases this toggles
            // between pause and play on the cached client.
            when {
                streamType == StreamType.LIVE_TV && it.isPlaying -> doOnRestart()
                it.isPlaying -> it.pause()
                else -> it.play()
            }
        }
    }

    private fun startPlayback(
        currentAsset: CastAsset,
        stopMarker: ShortStopMarker?,
        onError: (CastAsset, GenericErrorResponse) -> Unit,
        shouldPause: Boolean,
        pausePosition: Long?,
        preferredSubtitles: String?,
        preferredAudio: String?,
        doAfterSuccess: () -> Unit
    ) {
        scope.launch {
            // When getData() yields null, nothing is loaded and neither onError nor doAfterSuccess
            // runs.
            val token = tvApiTransaction.mirrorToken(createMirrorTokenRequest()).getData()
            token?.let {
                val mediaInfo = createMediaInfo(it, currentAsset, stopMarker, shouldPause, pausePosition, preferredSubtitles, preferredAudio)
                loadMediaInternal(mediaInfo, currentAsset, onError, doAfterSuccess)
            }
        }
    }

    private fun createMirrorTokenRequest(): MirrorTokenRequest {
        return MirrorTokenRequest(
            type = MirrorType.GOOGLE_CAST.mirrorType,
            device = deviceName,
            deviceId = deviceId,
            model = modelName,
            featureLevel = getFeatureLevel()
        )
    }

    private fun handleAdMessage(message: String) {
        // Parsing runs on the caller's thread; only the emit is launched in a coroutine.
        val adsCastData = AdsDataParser.parseAdsData(message)
        scope.launch {
            _adsCastDataEvent.emit(adsCastData)
        }
        Log.d(TAG, "message from receiver app: $message passed event : adsCastData = $adsCastData")
    }

    private fun handleCustomMessage(message: String) {
        try {
            val jsonMessage = message.asJSONObject()

            // Messages lacking either string field are dropped silently, and unknown types fall
            // through the when without effect.
            val type = JsonUtils.getString(jsonMessage, CUSTOM_MESSAGE_TYPE) ?: return
            val data = JsonUtils.getString(jsonMessage, CUSTOM_MESSAGE_DATA) ?: return

            when (type) {
                MARKER_TYPE -> handleStopMarker(data)
                TRACKS_TYPE -> handleTracksMessage(data)
                ADS_TYPE -> handleAdMessage(data)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Incorrect format of custom Message.")
            e.printStackTrace()
        }
    }

    private fun handleStopMarker(message: String) {
        val stopMarker = StopMarkersParser.parseStopMarker(message)
        // The marker is paired with the receiver's current assetId, so nothing is emitted when no
        // content id or no parsed marker exists.
        castContentId?.let { streamUrl ->
            stopMarker?.let {
                scope.launch {
                    castStopMarkerEvent.emit(streamUrl to it)
                }
            }
        }
        Log.d(TAG, "message from receiver app: $message passed stopMarker: $stopMarker")
    }

    private fun handleTracksMessage(message: String) {
        val tracks = MediaTrackParser.parseMediaTracks(message)
        // The parsed tracks replace whatever restartPlayer last published on the same flow.
        scope.launch {
            _mediaTrackData.emit(tracks)
        }
        Log.d(TAG, "message from receiver app: $message passed mediatracks: $tracks")
    }

    private fun loadMediaInternal(
        mediaInfo: MediaInfo,
        asset: CastAsset,
        onError: (CastAsset, GenericErrorResponse) -> Unit,
        doAfterSuccess: () -> Unit
    ) {
        // When no session or client can be obtained, any current session is ended instead of
        // loading, and neither callback runs.
        if (ensureSession()) {
            endCastSession()
            return
        }
        Log.d(TAG, "remoteMediaClient start loading")
        // Autoplay is on and -1 asks for no explicit start position.
        val loadOptions = createLoadOptions(true, -1, mediaInfo).build()
        val pendingResult = remoteMediaClient?.load(mediaInfo, loadOptions)
        pendingResult?.setResultCallback(object : ResultCallback<RemoteMediaClient.MediaChannelResult> {
            override fun onResult(channelResult: RemoteMediaClient.MediaChannelResult) {
                // This runs for every result, failed or not. Tracks are republished, and
                // doAfterSuccess runs only for a successful load, before any error is passed to onError.
                restartPlayer()
                if (channelResult.status.isSuccess) {
                    doAfterSuccess()
                }
                (extractErrorResponse(channelResult)
                    ?: if (channelResult.status.isSuccess) null else GenericErrorResponse(channelResult.status.statusMessage))?.let { error ->
                    onError(asset, error)
                }
            }
        })
    }

    /** Refreshes the cached session and client if missing; returns true when either is still unavailable. */
    fun ensureSession(): Boolean {
        // While both are non-null they are kept, so a refresh happens only after onSessionFailed
        // clears the client or on first use.
        if (remoteMediaClient == null || castSession == null) {
            castSession = castContext?.sessionManager?.currentCastSession
            remoteMediaClient = castSession?.remoteMediaClient
        }
        return castSession == null || remoteMediaClient == null
    }

    private fun createLoadOptions(autoPlay: Boolean, position: Long, mediaInfo: MediaInfo): MediaLoadOptions.Builder {
        val loadOptionsBuilder = MediaLoadOptions.Builder()
            .setAutoplay(autoPlay)

        // -1 is the sentinel for leaving the start position to the receiver.
        if (position != -1L) {
            loadOptionsBuilder.setPlayPosition(position)
        }

        // When the media info lists tracks, only the first one's id is activated at load.
        mediaInfo.mediaTracks?.takeIf { it.isNotEmpty() }?.let { mediaTracks ->
            loadOptionsBuilder.setActiveTrackIds(longArrayOf(mediaTracks[0].id))
        }
        return loadOptionsBuilder
    }

    private fun sendActiveTrackIdsInternal(ids: LongArray) {
        // The ids are wrapped with wrap() and serialized with Gson before sending; the result is
        // only logged.
        castContext?.sessionManager?.currentCastSession?.sendMessage(NORVATOR_MESSAGE_NAMESPACE, gson.toJson(ids.wrap()))
            ?.setResultCallback(SendMessageCallback)
    }

    private fun endCastSession() {
        if (sessionManager?.currentCastSession != null) {
            // Callbacks are removed before ending the session; endCurrentSession(true) also stops
            // casting on the receiver.
            sessionManager?.currentCastSession?.removeMessageReceivedCallbacks(NORVATOR_MESSAGE_NAMESPACE)
            sessionManager?.endCurrentSession(true)
        }
    }

    private fun registerMessageCallbacks() {
        // Removing first means repeated loads leave exactly one handler on the namespace for this
        // session.
        sessionManager?.currentCastSession?.removeMessageReceivedCallbacks(NORVATOR_MESSAGE_NAMESPACE)
        sessionManager?.currentCastSession?.setMessageReceivedCallbacks(NORVATOR_MESSAGE_NAMESPACE) { _, _, message ->
            Log.e("test", "message: $message")
            handleCustomMessage(message)
        }
    }

    private fun setupListeners() {
        Log.d(TAG, "setupListeners in tvApiChromecastcontroller")
        // observeForever is not tied to any lifecycle, so failures are observed for as long as the
        // repository holds this observer.
        castDevicesRepository.onSessionFailed.observeForever(LiveDataObserver {
            Log.d(TAG, "Session failed: "+CastStatusCodes.getStatusCodeString(it))
            onSessionFailed()
        })

    }

    fun onSessionFailed() {
        // Clearing the client makes the next loadMediaInternal fetch a fresh one through
        // ensureSession; emitting null tells observers no asset is playing.
        remoteMediaClient = null
        scope.launch {
            _playerAssetData.emit(null)
        }
    }

    /**
     * Adapts the lambda to a LiveData Observer of status codes.
     */
    private class LiveDataObserver constructor(private val function: (Int) -> Unit) : Observer<Int> {

        override fun onChanged(value: Int) {
            function(value)
        }
    }

    /**
     * Both callbacks only log the send result; the receiver's reply is never inspected.
     */
    private object SendMessageCallback : ResultCallback<Status> {
        override fun onResult(result: Status) {
            Log.d(TAG, "send Custom message to receiver app isSuccess=${result.status.isSuccess}")
        }
    }

    private object AdSkippedCallback : ResultCallback<Status> {
        override fun onResult(result: Status) {
            Log.d(TAG, "send Custom message to receiver app isSuccess=${result.status.isSuccess}")
        }
    }

    companion object {
        private const val ERROR_KEY = "error"
        private const val MESSAGE_KEY = "Message"
        private const val FEATURE_LEVEL_PREFIX = "urn:x-cast:tv.norvator.cast.featurelevel."
        /**
         * Used when the receiver advertises no feature-level namespace.
         */
        private const val DEFAULT_FEATURE_LEVEL = 4

        private const val ADS_TYPE = "ad"
        private const val AD_SKIPPED = "AD_SKIPPED"
        private const val MARKER_TYPE = "marker"
        private const val TRACKS_TYPE = "currentTracks"
        private const val NORVATOR_MESSAGE_NAMESPACE = "urn:x-cast:tv.norvator.cast.app"
        private const val CUSTOM_MESSAGE_TYPE = "type"
        private const val CUSTOM_MESSAGE_DATA = "data"

        private const val TAG = "ChromecastCastView"

        private const val IS_RESTART_KEY = "isRestart"
    }
}
