/*
 * Backs playback of a downloaded item. It looks up a download by video id, exposes that download
 * and the player's playing state as flows, and builds a media source that reads only from the
 * cache. As a Player.Listener it sorts each track change into audio and text groups and hands them
 * to a TrackSelectionManager supplied from outside. Until that manager is set, track calls do
 * nothing and lists come back empty. pauseTracking and releaseTracking move the stop-marker
 * countdown and the stats timer in opposite directions, updatePosition ends both, and onCleared
 * resets the track manager.
 */
package zenriza

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.source.MediaSource
import app.di.module.AppPreferences
import app.download.DownloadSessionTracker
import app.player.controls.TrackSelector
import app.player.source.MediaSourceBuilder
import app.player.source.StopMarkerController
import app.player.track.ShortMediaTrack
import app.player.track.TrackSelectionManager
import drm.DownloadsUseCase
import drm.RenewLicenseUseCase
import config.AppConfig
import features.AppConfigProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadedSubtitle

@UnstableApi
class ZenriZaViewModel(
    private val fetchDownloadsUseCase: DownloadsUseCase,
    private val renewLicenseUseCase: RenewLicenseUseCase,
    private val readOnlyDataSourceFactory: CacheDataSource.Factory,
    private val downloadStatsTimerManager: DownloadSessionTracker,
    private val stopMarkerController: StopMarkerController,
    val sharedPrefs: AppPreferences,
) : ViewModel(), Player.Listener, TrackSelector {
    /** The flavour's fixed values (the player's overlay type). */
    val config: AppConfigProvider = AppConfig()

    /**
     * Null until selectDownloadById finds a match; an id with no match leaves the previous value
     * in place.
     */
    private val _download = MutableStateFlow<DownloadItem?>(null)
    val download: Flow<DownloadItem?> = _download
    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: Flow<Boolean> = _isPlaying

    /**
     * Set by setTrackSelectionController. While it is null, every track-related call is a no-op or
     * returns an empty or false result.
     */
    private var trackSelectionController: TrackSelectionManager? = null
    /**
     * Reads the latest emitted item, so it is null before any download has been selected.
     */
    val currentDownload: Download? get() = _download.value?.download

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        _isPlaying.value = isPlaying
    }

    override fun onTracksChanged(tracks: Tracks) {
        updateTrackSelection(tracks)
    }

    private fun updateTrackSelection(tracks: Tracks) {
        val audioGroups = mutableListOf<Tracks.Group>()
        val textGroups = mutableListOf<Tracks.Group>()
        // Only audio and text groups are kept; video and other group types are dropped.
        tracks.groups.forEach { group ->
            when (group.type) {
                C.TRACK_TYPE_AUDIO -> audioGroups.add(group)
                C.TRACK_TYPE_TEXT -> textGroups.add(group)
            }
        }
        // Runs only when a controller is set, and the selection is pushed before the group lists.
        // For example, with audio groups [en, de] and de selected, selectedAudio is de, and with
        // no text group selected, selectedText is null.
        trackSelectionController?.apply {
            val selectedAudio = audioGroups.firstOrNull { it.isSelected }
            val selectedText = textGroups.firstOrNull { it.isSelected }
            setSelectedTracks(selectedAudio, selectedText)
            updateTracks(audioGroups, textGroups)
        }
    }

    fun hasTrackSelection(): Boolean {
        // False when no controller has been set.
        return trackSelectionController?.hasSelectableTracks() ?: false
    }

    /**
     * Renews the license of the given download.
     */
    fun renewLicense(download: Download) {
        // The coroutine belongs to viewModelScope, so it is cancelled when the view model is
        // cleared.
        viewModelScope.launch {
            renewLicenseUseCase.renew(download)
        }
    }

    /**
     * Selects a download by its videoId and starts a session to track the download's stats.
     */
    fun selectDownloadById(id: String) {
        viewModelScope.launch {
            // Takes the first item whose videoId matches. With no match the coroutine returns
            // without starting a session or emitting anything.
            val download = fetchDownloadsUseCase.fetchDownloads().find { it.download.videoId == id } ?: return@launch
            // A stats session only starts when the download has a statistics blob. It starts before
            // the download is emitted.
            download.download.statsBlob?.let {
                downloadStatsTimerManager.startSession(it)
            }
            _download.emit(download)
        }
    }

    /**
     * Creates a MediaSource for the download playback from the read-only cache.
     */
    fun createMediaSource(
        mediaItem: MediaItem,
        subtitles: List<DownloadedSubtitle>?
    ): MediaSource {
        // Playback goes only through readOnlyDataSourceFactory, and the subtitles are passed
        // through unchanged, null included.
        return MediaSourceBuilder.createCachedDashSource(
            mediaItem = mediaItem,
            readOnlyDataSourceFactory = readOnlyDataSourceFactory,
            subtitles = subtitles
        )
    }

    fun setTrackSelectionController(controller: TrackSelectionManager) {
        trackSelectionController = controller
    }

    /**
     * Starts the countdown that keeps track of where the playback stopped,
     * and pauses the download stats timer.
     */
    fun pauseTracking() {
        stopMarkerController.startCountdown()
        downloadStatsTimerManager.pauseTimer()
    }

    /**
     * Finishes all tracking from the current download player session.
     */
    fun updatePosition(contentPosition: Long) {
        // Only the stop-marker controller receives contentPosition, and the stats session is
        // finished after it.
        stopMarkerController.finishTimer(contentPosition)
        downloadStatsTimerManager.finishSession()
    }

    fun startStatsTimer() {
        downloadStatsTimerManager.startTimer()
    }

    override fun onTrackSelected(track: ShortMediaTrack?) {
        trackSelectionController?.selectTrack(track)
    }

    /**
     * Pauses the countdown that tracks the last playback timestamp and resumes the stats timer.
     */
    fun releaseTracking() {
        stopMarkerController.pauseCountdown()
        downloadStatsTimerManager.resumeTimer()
    }

    fun updateProgress(
        progress: Long,
        duration: Long
    ) {
        // Starts stop-marker tracking from the given progress; tvapiId is null if no download has
        // been selected yet.
        stopMarkerController.startTracking(
            startMarker = progress,
            duration = duration,
            tvapiId = currentDownload?.videoId
        )
    }

    /**
     * Both this and getTracks fall back to an empty list when no controller is set.
     */
    override fun getLanguages() = trackSelectionController?.getSelectedTrackIds() ?: listOf()
    override fun getTracks() = trackSelectionController?.trackList ?: listOf()

    override fun onCleared() {
        // Resets the controller before the base cleanup runs; the field itself keeps its
        // reference.
        trackSelectionController?.reset()
        super.onCleared()
    }
}
