/*
 * Keeps one reminder list from TvApiService behind a mutex, next to add and delete calls that go
 * straight to the service. Successful writes and REMINDERS message-queue notices call clear() and
 * launch a reload whose successful result goes to every listener; the notice watch starts only
 * when the first listener is added.
 */
package app.core

import app.di.module.AppPreferences
import app.messagequeue.MessageQueueClient
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortReminder
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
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
 * The reminders of the user (programmes to be told about), kept until they change; the listeners
 * get the new list after each change.
 */
class CacheController(
    private val tvapiTransaction: TvApiService,
    private val messageQueue: MessageQueueClient,
    private val scope: CoroutineScope,
    cacheCleaner: CacheRegistry,
    private val sharedPrefs: AppPreferences
) : ChangeNotifier<List<ShortReminder>>() {

    /**
     * Null means nothing is kept; an empty list from the server is kept as a success like any
     * other list.
     */
    private var cache: List<ShortReminder>? = null
    private val mutex = Mutex()
    private var notifyJob: Job? = null

    init {
        cacheCleaner.register(CacheType.All) { clear() }
    }

    /** The kept reminders, or the server's answer when none are kept (callers at the same time share one request). */
    suspend fun getReminders(): Result<List<ShortReminder>> = mutex.withLock {
        // A failed answer is returned but not kept, so the next call asks the server again.
        cache?.let { SuccessResult(it) } ?: tvapiTransaction.reminders().also {
            if (it is SuccessResult) cache = it.data
        }
    }

    suspend fun addReminder(assetId: String): Result<ShortReminder> =
        tvapiTransaction.reminder(assetId).also { if (it is SuccessResult) changed() }

    suspend fun removeReminders(ids: List<String>): Result<Any> =
        tvapiTransaction.deleteReminders(ids).also { if (it is SuccessResult) changed() }

    override fun onReset() {
        cache = null
    }

    override fun onFirstListenerAdded() {
        notifyJob?.cancel()
        // catch prints the error and ends the flow, so later notices no longer reach this job.
        notifyJob = messageQueue.observeNotifications(NotifySource.REMINDERS)
            .onEach { changed() }
            .catch { it.printStackTrace() }
            .launchIn(scope)
    }

    private fun changed() {
        clear()
        // The reload runs in scope, so addReminder and removeReminders return without waiting for
        // listeners; a failed reload tells no one.
        scope.launch {
            val reminders = getReminders()
            if (reminders is SuccessResult) listeners.forEach { it(reminders.data) }
        }
    }
}
