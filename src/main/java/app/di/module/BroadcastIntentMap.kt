package app.di.module

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.Flow

/**
 * In-app broadcasts by action name ("sessionChanged", "entitlementsChanged" …): senders post an
 * [Intent] to the action's live data, receivers observe it.
 */
interface BroadcastIntentMap {
    /** One live data per known action. */
    val map: Map<String, LiveData<Intent>>

    /** The live data of [action]; an action not known yet gets one. */
    fun getIntentData(action: String): MutableLiveData<Intent>

    /** The intents posted to [action] from now on. */
    fun observe(action: String): Flow<Intent>
}
