package util

import app.norvator.tv.norvator.model.common.Expirable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Emits the stored value once, when this expires (at once when it already has). */
fun <T> Expirable<T>.asFlow(): Flow<T?> = flow {
    delay(expiresAt - System.currentTimeMillis())
    emit(expiredValue)
}
