package app.core

import app.di.module.AppPreferences
import app.messagequeue.MessageQueueClient
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.stopmarker.TvApiService
import cache.CacheRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The network recordings of the user, kept until a cache clear; the listeners get them again
 * whenever the message queue says they changed.
 */
class RecordingsController(
    private val tvapiTransaction: TvApiService,
    private val messageQueue: MessageQueueClient,
    private val scope: CoroutineScope,
    cacheCleaner: CacheRegistry,
    private val sharedPrefs: AppPreferences
) : ChangeNotifier<NpvrRecordings>() {

    private var cache: NpvrRecordings? = null
    private val mutex = Mutex()
    private var notifyJob: Job? = null

    init {
        cacheCleaner.register(CacheType.All) { clear() }
    }

    /** The kept recordings, fetched when there are none; null when the fetch fails. */
    suspend fun recordings(): NpvrRecordings? = mutex.withLock {
        cache ?: tvapiTransaction.npvrRecordings().getData()?.also { cache = it }
    }

    /** Fetches the recordings again and tells the listeners. */
    fun refresh() {
        scope.launch {
            clear()
            // A listener may add itself again while told, so a copy is told
            recordings()?.let { data -> listeners.toList().forEach { it(data) } }
        }
    }

    override fun onReset() {
        cache = null
    }

    override fun onFirstListenerAdded() {
        notifyJob?.cancel()
        notifyJob = messageQueue.observeNotifications(NotifySource.RECORDINGS)
            .onEach { refresh() }
            .catch { it.printStackTrace() }
            .launchIn(scope)
    }
}
