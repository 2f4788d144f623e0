/*
 * Sets a property through its reference only for non-null values.
 */
package common

import kotlin.reflect.KMutableProperty0

fun <T> KMutableProperty0<T>.setIfNotNull(value: T?) {
    if (value != null) {
        this.set(value)
    }
}
