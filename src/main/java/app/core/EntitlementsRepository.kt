/*
 * Loads the user's entitlements from the TV API, keeps the latest value in a state flow and in an
 * expiring cache, and passes each fetched value to the listeners. Refetches start when the
 * channel-order preference changes, when an "entitlementsChanged" broadcast arrives, or, once a
 * first listener has been added, when an entitlements notification comes from the message queue.
 * Each fetch also saves a user-type label in preferences and reports it to the analytics tracker.
 */
package app.core

import cache.CacheRegistry
import app.di3.DataProvider
import app.di.module.AppPreferences
import app.di.module.BroadcastIntentMap
import app.messagequeue.MessageQueueClient
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.entitlements.UserEntitlements
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.message_queue.response.NotifyResponse
import app.stopmarker.TvApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EntitlementsRepository(
    private val tvapiTransaction: TvApiService,
    private val messageQueue: MessageQueueClient,
    private val scope: CoroutineScope,
    private val sharedPrefs: AppPreferences,
    private val dataProvider: DataProvider,
    private val broadcastIntentMap: BroadcastIntentMap,
    cacheCleaner: CacheRegistry
) : ChangeNotifier<UserEntitlements>() {

    /**
     * A getter, so the provider is asked for the tracker on every access.
     */
    private val dataSession get() = dataProvider.getAnalyticsTracker()

    init {
        // Refetch whenever the preference changes, skipping the current value
        sharedPrefs.asPreferencesFlow { getChannelOrder() }
            .drop(1)
            .filterNotNull()
            .onEach {
                fetchEntitlements()
            }
            .launchIn(scope)

        // Clearing the Entitlements cache type runs clear(), which also expires the cache.
        cacheCleaner.register(CacheType.Entitlements) { clear() }

        observeChangeEvents()
    }

    private val _entitlements = MutableStateFlow<UserEntitlements?>(null)
    private var cache = Expirable<UserEntitlements?>()
    private val mutex = Mutex()
    private var notifyJob: Job? = null

    /**
     * Collection starts with the first subscriber, and later subscribers get the latest value,
     * which is null until a fetch returns data.
     */
    val entitlements = _entitlements.shareIn(scope, SharingStarted.Lazily, 1)

    /**
     * The user type is written even when the response has no data, in which case null is stored,
     * but state and cache change only for non-null data.
     */
    private suspend fun fetchEntitlements(): UserEntitlements? {
        val result = tvapiTransaction.userEntitlements()
        val entitlementType = resolveEntitlementType(result.getData())

        sharedPrefs.entitlementsUserType = entitlementType
        dataSession.trackUserType(entitlementType)

        return result.getData()?.also {
            _entitlements.value = it
            // The lifetime is the configured timeout capped at 30, so 120 becomes 30 and 10 stays
            // 10.
            cache = it.expireIn(sharedPrefs.cacheTimeout().coerceAtMost(30))
        }
    }

    /**
     * The first true flag wins, so an entitlement that is both demo and paying resolves to "demo".
     */
    private fun resolveEntitlementType(entitlements: UserEntitlements?) = when {
        entitlements == null -> null
        entitlements.isDemo -> "demo"
        entitlements.isPaying -> "paying"
        entitlements.isVoucher -> "voucher"
        entitlements.isTrial -> "trial"
        entitlements.isFreeVision -> "freeVision"
        else -> null
    }

    private fun observeChangeEvents() {
        scope.launch(Dispatchers.Default) {
            broadcastIntentMap.observe("entitlementsChanged").collect {
                notifyListeners()
            }
        }
    }

    /**
     * Expiring the cache makes the next awaitEntitlements call fetch again.
     */
    override fun clear() {
        super.clear()
        cache.expireNow()
    }

    override fun onFirstListenerAdded() {
        // Cancelling any earlier job keeps repeated first-listener events from stacking
        // subscriptions.
        notifyJob?.cancel()
        notifyJob = messageQueue.observeNotifications(NotifySource.ENTITLEMENTS)
            .onEach(::onNotifyEvent)
            .catch { it.printStackTrace() }
            .launchIn(scope)
    }

    /**
     * Callers queue on the mutex, so one waiting behind a successful fetch reads the fresh cache
     * rather than fetching again.
     */
    suspend fun awaitEntitlements(): UserEntitlements? = mutex.withLock {
        cache.value ?: fetchEntitlements()
    }

    suspend fun refresh() {
        clear()
        fetchEntitlements()
    }

    /**
     * The payload is ignored, and any notification triggers a refetch.
     */
    fun onNotifyEvent(notifyResponse: NotifyResponse) {
        notifyListeners()
    }

    /**
     * Listeners are called only when the fetch returns data.
     */
    private fun notifyListeners() {
        scope.launch {
            fetchEntitlements()
                ?.let {
                    listeners.forEach { listener -> listener(it) }
                }
        }
    }

    companion object {
        private const val TAG = "MsqEntitlementsNotify"
    }

}
