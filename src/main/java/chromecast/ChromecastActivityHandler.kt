/*
 * Registers one session listener on the CastContext's session manager between connect and
 * disconnect. A failed session start or resume calls onError with its status code, and a session
 * that ends with a nonzero error runs the cast error runnable. The connected flag keeps
 * registration single. Release unregisters the listener and ends the current session. Cast state
 * listeners pass straight through to the context.
 */
package chromecast

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import features.AppConfigProvider

/**
 * Follows the cast sessions of one [CastContext] while connected: a session that fails to start or
 * resume reports its status code to [onError], and a session that ends with an error runs the cast
 * error runnable.
 */
class ChromecastActivityHandler(
    private val castContext: CastContext,
    private val onError: (Int) -> Unit,
) {
    private var onCastErrorRunnable: Runnable? = null
    /**
     * Makes repeated connect or disconnect calls no-ops, so the listener is added at most once and
     * removed only after it was added.
     */
    private var connected = false

    private val sessionListener = object : SessionManagerListener<CastSession> {
        override fun onSessionStartFailed(session: CastSession, error: Int) = onError(error)
        override fun onSessionResumeFailed(session: CastSession, error: Int) = onError(error)
        override fun onSessionEnded(session: CastSession, error: Int) {
            // Zero is a normal end; the runnable runs only when one is set.
            if (error != 0) onCastErrorRunnable?.run()
        }
        override fun onSessionStarting(session: CastSession) = Unit
        override fun onSessionStarted(session: CastSession, sessionId: String) = Unit
        override fun onSessionEnding(session: CastSession) = Unit
        override fun onSessionResuming(session: CastSession, sessionId: String) = Unit
        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = Unit
        override fun onSessionSuspended(session: CastSession, reason: Int) = Unit
    }

    fun setOnCastErrorRunnable(runnable: Runnable?) {
        onCastErrorRunnable = runnable
    }

    fun connect() {
        if (connected) return
        castContext.sessionManager.addSessionManagerListener(sessionListener, CastSession::class.java)
        connected = true
    }

    fun disconnect() {
        if (!connected) return
        castContext.sessionManager.removeSessionManagerListener(sessionListener, CastSession::class.java)
        connected = false
    }

    fun addCastStateListener(listener: CastStateListener) = castContext.addCastStateListener(listener)

    fun removeCastStateListener(listener: CastStateListener) = castContext.removeCastStateListener(listener)

    /** Stops casting and stops following the sessions. */
    fun release() {
        disconnect()
        // The listener is removed first, so ending the session here never runs the error runnable;
        // true also stops playback on the receiver.
        castContext.sessionManager.endCurrentSession(true)
    }

    companion object {
        /**
         * True only when both the casting and the Chromecast features are on.
         */
        fun isCastSupported(context: Context, flavorConstants: AppConfigProvider): Boolean =
            flavorConstants.isFeatureCasting() && flavorConstants.isFeatureChromecast()
    }
}
