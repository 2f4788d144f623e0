/*
 * Keeps one MutableLiveData per broadcast action name and offers each both as live data and as a
 * Flow. The live data exists up front for the known actions and is created on first request for
 * any other action. An intent set on the live data from getIntentData reaches every observe()
 * collector of that action.
 */
package app.di3

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.di.module.BroadcastIntentMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

class BroadcastIntentMapImpl : BroadcastIntentMap {

    private val intents = ConcurrentHashMap<String, MutableLiveData<Intent>>().apply {
        KNOWN_ACTIONS.forEach { put(it, MutableLiveData()) }
    }

    override val map: Map<String, LiveData<Intent>> get() = intents

    /**
     * getOrPut on a ConcurrentMap stores through putIfAbsent, so concurrent first requests for one
     * action end up sharing a single live data.
     */
    override fun getIntentData(action: String): MutableLiveData<Intent> =
        intents.getOrPut(action) { MutableLiveData() }

    /** Only intents posted after the call arrive; the one the live data already holds is skipped. */
    override fun observe(action: String): Flow<Intent> = callbackFlow {
        val liveData = getIntentData(action)
        // observeForever replays the current value at once, so skip is true exactly when that
        // replay is coming.
        var skip = liveData.value != null
        val observer = Observer<Intent> { intent ->
            if (skip) skip = false else trySend(intent)
        }
        // observeForever must run on the main thread, and the flowOn below runs this body there.
        liveData.observeForever(observer)
        // awaitClose holds the flow open until the collector cancels, then removes the observer so
        // the live data no longer references it.
        awaitClose { liveData.removeObserver(observer) }
    }.flowOn(Dispatchers.Main.immediate)

    companion object {
        val KNOWN_ACTIONS = listOf(
            "sessionChanged",
            "entitlementsChanged",
            "favoritesChanged",
            "pickMixChanged",
            "app.norvator.tv.online.Reminder",
        )
    }
}
