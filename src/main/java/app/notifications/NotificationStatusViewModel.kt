/*
 * A base ViewModel that mirrors in LiveData whether the app may post notifications. The value is
 * re-read from NotificationManagerCompat on each ON_RESUME of the app-level lifecycle owner, and
 * subclasses read it through getAreNotificationsEnabled.
 */
package app.notifications

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import app.di.core.NonNullLiveData

abstract class NotificationStatusViewModel(
    private val notificationManager: NotificationManagerCompat,
    private val appLifecycleOwner: LifecycleOwner
) : ViewModel() {

    /**
     * Holds false until the first resume event is delivered. If the owner is already resumed,
     * addObserver replays the events up to that state, so the value is read at once.
     */
    private val areNotificationsEnabled = NonNullLiveData(false)
    protected fun getAreNotificationsEnabled() = areNotificationsEnabled

    // Re-reads the system setting whenever the app comes back to the foreground
    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            val enabled = notificationManager.areNotificationsEnabled()

            // The value is written only when it changes, so observers are not notified for a
            // repeated value.
            if (getAreNotificationsEnabled().value != enabled) {
                getAreNotificationsEnabled().value = enabled
            }
        }
    }

    init {
        appLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
    }

    override fun onCleared() {
        super.onCleared()
        // The app-level owner can outlive this ViewModel. Without this removal, it would keep a
        // reference to this instance and keep sending it resumes.
        appLifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
    }
}
