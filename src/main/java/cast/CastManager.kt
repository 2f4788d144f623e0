/*
 * Tracks whether a Chromecast session is active and tells listeners which player should play. The
 * constructor checks Play Services and cast support, then obtains the shared CastContext
 * asynchronously. A handler exists only once that succeeds, so connect and disconnect do nothing
 * before then. Connection state lives in the devices map. It is set to true by onCastConnected or
 * by a CONNECTED cast-state callback, and cleared by release. Each of these changes is pushed to
 * the registered listeners. Cast errors are mapped to translated messages and routed to the error
 * runnable and the error display.
 */
package cast

import android.app.Application

import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes.CHROMECAST
import app.norvator.tv.norvator.model.tvapi.StreamType

import app.di3.Translator

import com.google.android.gms.cast.CastStatusCodes
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.tasks.Task

import features.AppConfigProvider

import util.isGooglePlayServicesAvailable

import com.google.android.gms.cast.framework.CastStateListener
import chromecast.ChromecastActivityHandler

import java.util.concurrent.Executors

class CastManager constructor(
    private val applicationContext: Application,
    private val translator: Translator,
    private val flavorConstants: AppConfigProvider
) : CastStateListener, CastController {

    private var chromecastActivityHandler: ChromecastActivityHandler? = null

    /**
     * Maps each device kind to whether it is selected. Only CHROMECAST is ever stored, and a
     * missing entry counts as not casting because isCasting compares the value with true.
     */
    private val devices: MutableMap<PlayerTypes, Boolean> = LinkedHashMap()
    private var castDeviceName: String? = null

    /**
     * Returns null until setStreamTypeProvider is called. resetStreamType returns to this
     * behaviour through ClearStreamType.
     */
    private var streamTypeProvider: () -> StreamType? = { null }
    private val playerChangeListeners = ArrayList<(PlayerTypes) -> Unit>()
    /**
     * Evaluated once in init, so later changes in Play Services availability are not picked up.
     */
    private val isGooglePlayServicesAvailable: Boolean

    private var errorDisplay: ((String) -> Unit)? = null
    private var onCastErrorRunnable: Runnable? = null

    init {

        isGooglePlayServicesAvailable = applicationContext.isGooglePlayServicesAvailable
        if (isGooglePlayServicesAvailable && ChromecastActivityHandler.isCastSupported(applicationContext, flavorConstants)) {
            initCastContext()
        }
    }

    /**
     * Flips selected entries to false in place through setValue, keeping every key so later
     * lookups still find an entry.
     */
    private fun clearSelectedDevices() {
        for (entry in devices.entries) {
            if (entry.value) {
                entry.setValue(false)
            }
        }
    }

    private fun initCastContext() {
        devices[CHROMECAST] = false

        // A dedicated single-thread executor is handed to getSharedInstance and shut down in the
        // completion listener, once the task has finished.
        val castExecutor = Executors.newSingleThreadExecutor()
        val castContextFuture = CastContext.getSharedInstance(
            applicationContext,
            castExecutor
        )
        castContextFuture.addOnCompleteListener { task ->
            castExecutor.shutdown()
            onCastContextReady(task)
        }
    }

    private fun onCastContextReady(task: Task<CastContext>) {
        val castContext: CastContext
        // On failure no handler is created, so connect, disconnect and handler-side error
        // reporting stay inert for this object's lifetime.
        if (!task.isSuccessful) {
            return
        }
        castContext = task.result
        // The error callback first runs the current error runnable, then picks a translation key.
        // NETWORK_ERROR or TIMEOUT gives the network message, CANCELED gives the cancel message,
        // and any other code gives the generic connect error.
        chromecastActivityHandler = ChromecastActivityHandler(castContext, { errorCode ->
            this.getOnCastErrorRunnable()?.run()
            val errorMessage = translator.translate(
                when (errorCode) {
                    CastStatusCodes.NETWORK_ERROR, CastStatusCodes.TIMEOUT -> "sg.ui.castmenu.chromecast.network_error"
                    CastStatusCodes.CANCELED -> "sg.ui.castmenu.casting.canceled"
                    else -> "sg.ui.castmenu.cast.connect.error"
                }
            )
            val ed = this.getErrorDisplay()
            ed?.invoke(errorMessage)
        })
    }

    /**
     * currentPlayerType is recomputed for each listener, and listeners are called in registration
     * order.
     */
    private fun notifyPlayerChanged() {
        for (listener in playerChangeListeners) {
            listener(currentPlayerType())
        }
    }

    /**
     * Selection is cleared before notifying, so listeners receive the flavor's local player type.
     */
    override fun release() {
        chromecastActivityHandler?.release()
        clearSelectedDevices()
        notifyPlayerChanged()
    }

    override fun setStreamTypeProvider(provider: () -> StreamType?) {
        streamTypeProvider = provider
    }

    override fun resetStreamType() {
        setStreamTypeProvider(ClearStreamType)
    }

    override fun setCastErrorCallback(value: Runnable?) {
        onCastErrorRunnable = value
        // Also kept locally because the error lambda reads it at error time, so a value set before
        // the handler exists still takes effect.
        chromecastActivityHandler?.setOnCastErrorRunnable(value)
    }

    override fun connect() {
        if (ChromecastActivityHandler.isCastSupported(
                applicationContext,
                flavorConstants
            ) && chromecastActivityHandler != null
        ) {
            chromecastActivityHandler!!.connect()
            // Registering this listener lets onCastStateChanged mark CHROMECAST as selected once
            // the state reaches CONNECTED.
            chromecastActivityHandler!!.addCastStateListener(this)
        }
    }

    override fun addPlayerChangeListener(listener: (PlayerTypes) -> Unit) {
        // Duplicates are checked by lambda equality, so adding the same instance twice registers
        // it once.
        if (!playerChangeListeners.contains(listener)) {
            playerChangeListeners.add(listener)
        }
    }

    override fun onCastConnected() {
        devices[CHROMECAST] = true
        notifyPlayerChanged()
    }

    /**
     * For example, with cast supported and CHROMECAST selected this returns CHROMECAST; otherwise
     * it returns the flavor's configured type.
     */
    override fun currentPlayerType() =
        if (isCasting()) CHROMECAST else flavorConstants.getPlayerType()

    override fun onCastDisconnected() {
    }

    override fun removePlayerChangeListener(listener: (PlayerTypes) -> Unit) {
        playerChangeListeners.remove(listener)
    }


    override fun disconnect() {
        if (ChromecastActivityHandler.isCastSupported(
                applicationContext,
                flavorConstants
            ) && chromecastActivityHandler != null
        ) {
            chromecastActivityHandler!!.disconnect()
            chromecastActivityHandler!!.removeCastStateListener(this)
        }
    }

    override fun onCastStateChanged(newState: Int) {
        // Only CONNECTED is handled; any other state leaves the selection as it is.
        if (newState == CastState.CONNECTED) {
            devices[CHROMECAST] = true
            notifyPlayerChanged()
        }
    }

    fun getErrorDisplay(): ((String) -> Unit)? {
        return errorDisplay
    }

    fun getOnCastErrorRunnable(): Runnable? {
        return onCastErrorRunnable
    }

    /**
     * Stateless provider that always yields null, used by resetStreamType.
     */
    private object ClearStreamType : () -> StreamType? {
        override fun invoke() = null
    }

    /**
     * Cast support is checked again here, so a true entry alone does not count as casting.
     */
    fun isCasting(): Boolean {
        return ChromecastActivityHandler.isCastSupported(
            applicationContext,
            flavorConstants
        ) && devices[CHROMECAST] == true
    }

    fun isGooglePlayServicesAvailable(): Boolean {
        return isGooglePlayServicesAvailable
    }

}
