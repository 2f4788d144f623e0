package app.helpers

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlin.math.abs

/** Waits for the first value that is not null. */
suspend fun <T : Any> Flow<T?>.firstNotNull(): T = filterNotNull().first()

/** Equality of floats up to [epsilon]. */
fun Float.isEqualTo(other: Float, epsilon: Float = 0.0001f): Boolean = abs(this - other) < epsilon
