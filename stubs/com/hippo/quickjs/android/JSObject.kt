// Stand-in for com.hippo.quickjs.android (the QuickJS wrapper, not served by the registry): a JS object as a property map.
package com.hippo.quickjs.android

open class JSObject : JSValue() {
    private val properties = LinkedHashMap<String, JSValue>()

    /** The property's value, or [JSUndefined] when it is not set. */
    fun getProperty(name: String): JSValue = synchronized(properties) { properties[name] } ?: JSUndefined

    /** The names of the properties set, in the order they were first set. */
    fun getPropertyNames(): List<String> = synchronized(properties) { properties.keys.toList() }

    fun setProperty(name: String, value: JSValue) {
        synchronized(properties) { properties[name] = value }
    }
}
