/*
 * Relays mDNS discovery events to a script-side "MdnsManager" object. Start, stop and failure
 * callbacks only log, while found and lost services are passed on. For either case the listener
 * takes the service name and first IPv4 address, fetches the singleton from the engine, and calls
 * that object's onServiceFound or onServiceLost function with both values as script strings.
 */
package mdns

import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue

import javax.jmdns.ServiceInfo

import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.InternalMdnsManager
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class MdnsDiscoveryListener(private val coreEngine: CoreEngine): InternalMdnsManager.DiscoveryListener {
    /**
     * Taken once at construction, so every script string this listener creates comes from this one
     * context.
     */
    private val jsContext = coreEngine.getJSContext()

    override fun onDiscoveryStarted(serviceType: String) {
        LoggerManager.a().printDebugLogs(TAG, "Service discovery started")
    }

    override fun onDiscoveryStopped(serviceType: String) {
        LoggerManager.a().printDebugLogs(TAG, "Discovery stopped: $serviceType")
    }

    override fun onServiceFound(serviceInfo: ServiceInfo) {
        LoggerManager.a().printDebugLogs(TAG, "Service discovery success: $serviceInfo")
        // Only the first IPv4 address reaches the script; it is null when the list is empty.
        val ipAddress = serviceInfo.inet4Addresses.firstOrNull()?.hostAddress
        // The script is reached only through this lambda, with the object the engine supplies.
        coreEngine.getSingleton("MdnsManager") { jsObject ->
            notifyServiceFound(serviceInfo, ipAddress, jsObject)
        }
    }

    /**
     * Unlike onServiceFound, nothing is logged before the script is notified.
     */
    override fun onServiceLost(serviceInfo: ServiceInfo) {
        val ipAddress = serviceInfo.inet4Addresses.firstOrNull()?.hostAddress
        coreEngine.getSingleton("MdnsManager") { jsObject ->
            notifyServiceLost(serviceInfo, ipAddress, jsObject)
        }
    }

    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        LoggerManager.a().printWarnLogs(TAG, "Discovery failed: Error code:$errorCode")
    }

    /**
     * Stop failures log the same text as start failures, so the log line alone does not tell them
     * apart.
     */
    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
        LoggerManager.a().printWarnLogs(TAG, "Discovery failed: Error code:$errorCode")
    }

    private fun notifyServiceFound(serviceInfo: ServiceInfo, ipAddress: String?, jsObject: JSObject) {
        // The handler is read from the singleton on every event, so a handler the script replaces
        // is used on the next event.
        val onServiceFound = jsObject.getProperty("onServiceFound").cast(JSFunction::class.java)
        val jsServiceName = jsContext.createJSString(serviceInfo.name)
        // ipAddress is null when the service has no IPv4 address, and it is passed to
        // createJSString as it is.
        val jsIpAddress = jsContext.createJSString(ipAddress)
        // The singleton is passed as the receiver, and the arguments go in the order name, then
        // address.
        onServiceFound.invoke(
            jsObject,
            arrayOf<JSValue>(
                jsServiceName,
                jsIpAddress
            )
        )
    }

    private fun notifyServiceLost(serviceInfo: ServiceInfo, ipAddress: String?, jsObject: JSObject) {
        val onServiceLost = jsObject.getProperty("onServiceLost").cast(JSFunction::class.java)
        val jsServiceName = jsContext.createJSString(serviceInfo.name)
        val jsIpAddress = jsContext.createJSString(ipAddress)
        onServiceLost.invoke(
            jsObject,
            arrayOf<JSValue>(
                jsServiceName,
                jsIpAddress
            )
        )
    }

    companion object {
        private const val TAG = "BpkMdnsDiscoveryListener"
    }
}
