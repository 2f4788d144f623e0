package component

import android.app.Activity
import com.google.firebase.messaging.RemoteMessage

/**
 * The in-app messaging component (campaigns and the events that target them). The messaging SDK
 * is not part of this build: this keeps the user, the user type and the events in memory and
 * handles no push message of its own.
 */
class ComponentInstance {

    /** The SDK's installation id; there is none without the SDK. */
    val batchInstallationId: String? = null

    var user: String? = null
        private set

    var userType: String? = null
        private set

    private val events = mutableListOf<Pair<String, Map<String, String?>>>()

    /** The events sent so far, oldest first. */
    val sentEvents: List<Pair<String, Map<String, String?>>> get() = synchronized(events) { events.toList() }

    fun setUser(userId: String?) {
        user = userId
    }

    fun pushUserType(type: String?) {
        userType = type
    }

    fun sendEvent(name: String) = pushEvent(name, emptyMap())

    fun pushEvent(name: String, attributes: Map<String, String?>) {
        synchronized(events) { events.add(name to attributes.toMap()) }
    }

    /** True when the push message belongs to the messaging component; none does here. */
    fun handleMessage(message: RemoteMessage): Boolean = false

    fun inject(activity: Activity) = Unit
}
