// Stand-in for com.hippo.quickjs.android (the QuickJS wrapper, not served by the registry): JS values as plain Java objects, no script engine.
package com.hippo.quickjs.android

/** A JavaScript value. */
abstract class JSValue {
    /** Returns this value as [clazz]; throws [ClassCastException] when it is of another kind. */
    fun <T : JSValue> cast(clazz: Class<T>): T = clazz.cast(this)
}

/** The JavaScript `undefined` value. */
object JSUndefined : JSValue()

class JSString(private val value: String) : JSValue() {
    fun getString(): String = value
}

class JSNumber(private val value: Double) : JSValue() {
    fun getInt(): Int = value.toInt()
    fun getLong(): Long = value.toLong()
    fun getDouble(): Double = value
}

class JSBoolean(private val value: Boolean) : JSValue() {
    fun getBoolean(): Boolean = value
}
