package app.player

import androidx.lifecycle.LiveData
import app.core.EpgController
import app.di.core.DelegatingBooleanFlow
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.ui.navbar.AppStateEvents
import cast2.CastState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Watches the live programme being cast: when its time runs out, the bouquet's current programmes
 * are loaded again (once the app is resumed) and the new channel/programme pairs handed to the listener.
 */
class ShortEpgWatcher(
    private val epgController: EpgController,
    private val scope: CoroutineScope,
    private val isProcessResumed: DelegatingBooleanFlow,
    private val appStateEvents: AppStateEvents,
    private val castState: LiveData<CastState>,
) {
    private var onWatchedPairsUpdated: ((ArrayList<CastAsset>) -> Unit)? = null
    private var watchedAsset: CastAsset? = null
    private var refreshJob: Job? = null

    fun setOnWatchedPairsUpdated(listener: (ArrayList<CastAsset>) -> Unit) {
        onWatchedPairsUpdated = listener
    }

    fun watch(castAsset: CastAsset) {
        watchedAsset = castAsset
    }

    /** Schedules a reload of the live programmes when the watched live programme ends. */
    fun setTimeLeft(millisLeft: Long) {
        refreshJob?.cancel()
        if (watchedAsset?.streamType != StreamType.LIVE_TV) return
        refreshJob = scope.launch {
            delay(millisLeft.coerceAtLeast(0L))
            isProcessResumed.first { it }
            if (castState.value?.isConnected() != true) return@launch
            val channels = epgController.loadBouquetChannels()
            val assets = channels.mapTo(arrayListOf()) {
                CastAsset(it.currentlyPlayingProgram ?: it.channelAsset, it.channelAsset, null, StreamType.LIVE_TV, null)
            }
            update(channels, assets)
        }
    }

    /** Takes [castAssets], built from [channels], as the current pairs and tells the listener. */
    fun update(channels: List<BouquetChannelModel>, castAssets: ArrayList<CastAsset>) {
        watchedAsset = watchedAsset?.let { watched ->
            castAssets.firstOrNull { it.channel?.id != null && it.channel?.id == watched.channel?.id } ?: watched
        }
        onWatchedPairsUpdated?.invoke(castAssets)
    }

    fun clear() {
        refreshJob?.cancel()
        refreshJob = null
        watchedAsset = null
    }
}
