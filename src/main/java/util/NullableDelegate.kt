package util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property that holds a value or null, null until first set. */
class NullableDelegate<T> : ReadWriteProperty<Any?, T?> {
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        this.value = value
    }
}
