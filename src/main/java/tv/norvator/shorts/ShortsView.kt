/*
 * Shows shorts as a vertical ViewPager2 fed by ShortsAdapter from the repository's paged flow. For
 * each page the adapter calls loadShort. If the asset has no entry, or its media URL has expired,
 * requestShort fetches the URL, takes the pool player for that position, gets a media source from
 * the Callback, prepares the player, stores a ShortsData and rebinds the page. shorts maps asset
 * ids to prepared entries, and pending stops a second fetch of an id already in flight. load must
 * come before everything else, because it injects the dependencies and sets the callback; release
 * cancels the work and frees the players.
 */
package tv.norvator.shorts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.source.MediaSource
import androidx.viewpager2.widget.ViewPager2
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.shorts.ShortsAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import shorts.player.ShortsData
import tv.zenmetor.smartlib.session.streaming.StreamingSession

/**
 * The vertical feed of shorts: one page per short, each played in a player of the pool; the page
 * in view plays, the others wait paused. The screen stays awake while the feed is shown.
 */
class ShortsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by injection in load. Reading it earlier throws, which is why release checks
     * isInitialized.
     */
    lateinit var shortsRepository: ShortsRepository
    lateinit var translator: Translator

    /** What the screen holding the feed does for it. */
    interface Callback {
        /**
         * A null result leaves the short unstored, so it is requested again at its next bind.
         */
        suspend fun createMediaSource(mediaUrl: MediaUrl, streamURL: String, session: StreamingSession?): MediaSource?
        fun onBackPressed()
        /**
         * The view passes true on resume and false on pause and release.
         */
        fun setKeepScreenOn(isCancelWakeUp: Boolean)
    }

    /**
     * Runs on Main, so the coroutines here read and write shorts and pending on the main thread.
     */
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var callback: Callback? = null
    private val shorts = HashMap<String, ShortsData>()
    private val pending = HashSet<String>()
    private var currentPosition = 0

    private val adapter = ShortsAdapter(object : ShortsAdapter.ShortsCallback {
        override fun loadShort(assetId: String): ShortsData? {
            // An entry is reused only when its mediaUrl is present and has not expired. A null
            // mediaUrl also causes a new fetch.
            shorts[assetId]?.takeIf { it.mediaUrl?.hasExpired == false }?.let { return it }
            // Returning null shows the page empty for now. notifyItemChanged later makes the
            // adapter ask again.
            requestShort(assetId)
            return null
        }

        // A newly attached page may already be the current one, so its player needs its play state
        // set.
        override fun onShortAttached() = applyPlayState()
    })

    private val pager = ViewPager2(context).apply {
        orientation = ViewPager2.ORIENTATION_VERTICAL
        adapter = this@ShortsView.adapter
        registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // requestShort also reads currentPosition, to decide whether a freshly stored
                // short should play.
                currentPosition = position
                applyPlayState()
            }
        })
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Loads the shorts of [query]; the observer returned plays and pauses them with the screen. */
    fun load(query: String, callback: Callback): LifecycleObserver {
        ExApplication.appComponent.injectShortsView(this)
        this.callback = callback
        // A cancelled scope cannot launch again, so a fresh one replaces it. This stops the
        // collection of an earlier query.
        scope.cancel()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        shorts.clear()
        pending.clear()
        scope.launch {
            shortsRepository.shorts(query).collectLatest { adapter.submitData(it) }
        }
        // Each call returns a new observer, and the caller adds it to a lifecycle.
        return object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                callback.setKeepScreenOn(true)
                applyPlayState()
            }

            override fun onPause(owner: LifecycleOwner) {
                shortsRepository.pauseAll()
                callback.setKeepScreenOn(false)
            }
        }
    }

    fun release() {
        scope.cancel()
        callback?.setKeepScreenOn(false)
        // release may run before any load, when the repository was never injected.
        if (this::shortsRepository.isInitialized) shortsRepository.release()
        shorts.clear()
        callback = null
    }

    private fun requestShort(assetId: String) {
        // add returns false for an id that is already being fetched.
        if (!pending.add(assetId)) return
        val position = adapter.snapshot().indexOfFirst { it?.id == assetId }
        val asset = adapter.snapshot().getOrNull(position) ?: return
        scope.launch {
            try {
                // On a null URL the finally block still clears pending, so a later bind retries.
                val assetMediaUrl = shortsRepository.mediaUrl(asset) ?: return@launch
                val playerItem = shortsRepository.playerAt(position)
                val session = shortsRepository.createSession(playerItem, assetMediaUrl)
                // After release the callback is null, so the fetch stops here.
                val mediaSource = callback?.createMediaSource(assetMediaUrl.mediaUrl, assetMediaUrl.mediaUrl.url, session?.session) ?: return@launch
                playerItem.player.setMediaSource(mediaSource)
                playerItem.player.prepare()
                // A pool player plays one short at a time: shorts it played before are loaded again.
                shorts.values.removeAll { it.playerItem?.id == playerItem.id }
                // playWhenReady records whether the short should play: stored at position 3 while
                // page 3 is in view, it is true. The player's own flag is set in applyPlayState.
                shorts[assetId] = ShortsData(
                    asset = asset,
                    position = position,
                    mediaUrl = assetMediaUrl.mediaUrl.expireIn(MEDIA_URL_LIFETIME_SECONDS),
                    mediaUrlRequestTime = assetMediaUrl.mediaUrlRequestTime,
                    mediaSource = mediaSource.expireIn(MEDIA_URL_LIFETIME_SECONDS),
                    playerItem = playerItem,
                    assetMedia = assetMediaUrl,
                    redirectedUrl = assetMediaUrl.mediaUrl.url,
                    playWhenReady = position == currentPosition,
                )
                // The rebind calls loadShort again, and this time it finds the new entry.
                adapter.notifyItemChanged(position)
            } finally {
                // Runs on success, on an early return, on failure and on cancellation.
                pending.remove(assetId)
            }
        }
    }

    /** Only the short in view plays. */
    private fun applyPlayState() {
        // Given currentPosition 4, only the entry at position 4 gets true. Entries whose player is
        // null are skipped.
        shorts.values.forEach { short ->
            short.playWhenReady = short.position == currentPosition
            short.player?.playWhenReady = short.playWhenReady
        }
    }

    companion object {
        /**
         * Passed to expireIn for both the URL and the media source. Once hasExpired is true,
         * loadShort fetches the short again.
         */
        private const val MEDIA_URL_LIFETIME_SECONDS = 300
    }
}
