/*
 * Starts a Firebase Remote Config fetch-and-activate and only logs the outcome. Callers get
 * nothing back, and the call returns before the fetch ends.
 */
package app.remoteconfig

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigProvider(
    private val remoteConfig: FirebaseRemoteConfig
) : app.di.module.RemoteConfigProvider {

    override fun fetchConfig() {
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
            logFetchResult(task)
        }
    }

    private fun logFetchResult(task: Task<*>) {
        if (task.isSuccessful) {
            // On success, the task result tells whether newly fetched values were activated.
            Log.d(TAG, "Config params updated: ${task.result}")
        } else {
            Log.d(TAG, "Config params fetch failed")
        }
    }

    companion object {
        private const val REMOTE_CONFIG_DISCOVERY = "discovery_page"
        private const val TAG = "RemoteConfigProvider"
    }
}
