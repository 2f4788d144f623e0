/*
 * Bridges the MediaRouter and the cast repository: it selects and unselects routes, writes the
 * chosen route into the repository's shared selection state, and reports connect, disconnect and
 * selection events to a single CastCallback. Every repository stream is observed from init, so a
 * route-selected event from the repository is what drives connectToRoute, and a mirror error
 * becomes a disconnect with no id. The id "0" stands for no selection. The restore step runs at
 * most once, guarded by the repository's isRestoreHandled flag.
 */
package cast2

import androidx.mediarouter.media.MediaRouter
import androidx.mediarouter.media.MediaRouter.RouteInfo
import app.norvator.tv.norvator.ExApplication
import util.setLiveValue

class CastDeviceController(
    private val repository: CastViewRepository, private val router: MediaRouter
) {

    var callback: CastCallback? = null

    val selectedId = repository.selectedId

    private val mirrorHandler = ExApplication.appComponent.castController

    private val castState = repository.castState
    private val selectedDevice = repository.selectedCastDevice

    val castDevices = repository.castDevices

    /**
     * Passes a null id, which the popup treats as a disconnect of whatever is selected.
     */
    private val onCastErrorRunnable = Runnable { callback?.onDisconnect() }

    /**
     * Unselecting is only done when a route other than the router's default route is selected.
     */
    private fun unselectNonDefaultRoute() {
        if (router.selectedRoute != router.defaultRoute) {
            router.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED)
        }
    }

    private fun connectToRoute(routeInfo: MediaRouter.RouteInfo) {
        selectedId.value = routeInfo.id
        selectedDevice.value = CastDevice2(routeInfo, routeInfo.name, CastDevice2.DeviceType.CHROMECAST)
        mirrorHandler.onCastConnected()
        callback?.onConnected()
    }

    private fun onDevicesUpdated(devices: List<CastDevice2<RouteInfo>>) {
        autoConnect(devices)
    }

    /**
     * Shares the isRestoreHandled flag with onSelectedDeviceChanged, so whichever of the two runs
     * first consumes the one-time restore.
     */
    private fun autoConnect(chromecasts: List<CastDevice2<RouteInfo>>) {
        if (repository.isRestoreHandled) {
            return
        }

        repository.isRestoreHandled = true

        // reconnect to a Chromecast that is already connecting or connected
        for ((id) in chromecasts) {
            if (id.isConnectingOrConnected() && repository.isCastCompatibleRoute(id)) {
                selectRoute(id)
                connectToRoute(id)
            }
        }
    }

    /**
     * Skips router.selectRoute when the id is already selected; the connection itself follows when
     * the repository reports the route as selected.
     */
    fun selectRoute(routeInfo: RouteInfo) {
        if (selectedId.value != routeInfo.id) {
            selectedId.value = routeInfo.id
            router.selectRoute(routeInfo)
        }
    }

    fun onSelectedDeviceChanged(castDevice: CastDevice2<*>?) {
        if (repository.isRestoreHandled) {
            return
        }

        repository.isRestoreHandled = true

        if (castDevice == null) {
            selectedId.value = "0"
            selectedDevice.value = null
        }
    }

    fun setActiveScan(performActiveScan: Boolean) {
        repository.restartScan(performActiveScan)
    }

    fun disconnect() {
        unselectNonDefaultRoute()
        mirrorHandler.release()
        selectedDevice.value = null
        selectedId.setLiveValue("0")
    }

    init {
        mirrorHandler.setCastErrorCallback(onCastErrorRunnable)
        selectedId.observeForever { id -> callback?.onDeviceSelected(id) }
        castDevices.observeForever { data -> onDevicesUpdated(data) }
        repository.routeUnselectedCallback.observeForever { device -> callback?.onDisconnect(device.id) }
        repository.routeSelectedCallback.observeForever {  device -> connectToRoute(device) }
        repository.selectedCastDevice.observeForever { device -> onSelectedDeviceChanged(device) }
    }

    interface CastCallback {
        fun onConnected()

        fun onDisconnect(id: String? = null)

        fun onDeviceSelected(id: String)
    }
}
