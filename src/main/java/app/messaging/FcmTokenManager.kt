/*
 * Fetches the Firebase installation id and messaging token, stores them in AppPreferences, and
 * sends the token to SessionTokenRepository. Each refreshToken call launches a coroutine on the
 * given dispatcher and runs its work under a mutex. The isGcmTokenRegistered preference decides
 * whether new values are fetched or the stored token is only re-submitted. Any failure clears that
 * flag, so the next call fetches again.
 */
package app.messaging

import android.util.Log
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import app.di3.SessionTokenRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.di.module.AppPreferences
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FcmTokenManager(
    private val coroutineScope: CoroutineScope,
    private val sharedPreferenceHelper: AppPreferences,
    private val utilitiesDataAccess: SessionTokenRepository,
    private val dispatcher: CoroutineDispatcher
) {

    /**
     * Serializes refresh bodies so two launches cannot both see the flag unset and fetch or submit
     * at the same time.
     */
    private val mutex = Mutex()

    companion object {
        private val TOPICS = arrayOf("global")
    }

    /**
     * Turns the installations Task into a suspend call; a failure callback or a synchronous
     * exception resumes with an empty string instead of throwing.
     */
    private suspend fun fetchInstallationId(): String = suspendCoroutine { coroutine ->
        try {
            FirebaseInstallations.getInstance()
                .id
                .addOnSuccessListener { coroutine.resume(it) }
                .addOnFailureListener { coroutine.resume(String()) }
        } catch (e: Exception) {
            e.printStackTrace()
            coroutine.resume(String())
        }
    }

    /**
     * Same bridging for the messaging token; refreshToken treats the empty result as failure.
     */
    private suspend fun fetchFcmToken(): String = suspendCoroutine { coroutine ->
        try {
            FirebaseMessaging.getInstance()
                .token
                .addOnSuccessListener { coroutine.resume(it) }
                .addOnFailureListener { coroutine.resume(String()) }
        } catch (e: Exception) {
            e.printStackTrace()
            coroutine.resume(String())
        }
    }

    /**
     * Starts each subscription without awaiting its Task, so only exceptions thrown while starting
     * it are caught here.
     */
    private fun subscribeToGlobalTopic() {
        TOPICS.forEach {
            try {
                FirebaseMessaging.getInstance()
                    .subscribeToTopic(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun refreshToken() {
        coroutineScope.launch(dispatcher) {
            mutex.withLock {
                try {
                    // When the flag is already true, nothing is fetched and the stored token is
                    // just submitted again.
                    if (!sharedPreferenceHelper.isGcmTokenRegistered) {
                        sharedPreferenceHelper.isGcmTokenRegistered = true
                        // Cleared so that a fetch which fails afterwards leaves no old token
                        // stored.
                        sharedPreferenceHelper.firebaseToken = null
                        // Both lookups run concurrently as children of this coroutine, so the wait
                        // is that of the slower one.
                        val installationIdTask = async { fetchInstallationId() }
                        val tokenTask = async { fetchFcmToken() }
                        val installationId = installationIdTask.await()
                        val fcmToken = tokenTask.await()
                        // An empty installation id is still stored, but an empty token jumps to
                        // the catch.
                        if (fcmToken.isEmpty()) throw IllegalStateException("Messaging token unavailable")
                        sharedPreferenceHelper.firebaseInstanceId = installationId
                        sharedPreferenceHelper.firebaseToken = fcmToken
                    }
                    val userId = sharedPreferenceHelper.firebaseToken
                    if (userId != null) {
                        utilitiesDataAccess.submitToken(userId, "MyFirebaseMessaging")
                        subscribeToGlobalTopic()
                    }
                } catch (e: Exception) {
                    Log.e("MyFirebaseMessaging", "Failed to complete token refresh", e)
                    // Resetting the flag makes the next call refetch, for example after
                    // submitToken throws.
                    sharedPreferenceHelper.isGcmTokenRegistered = false
                }
            }
        }
    }
}
