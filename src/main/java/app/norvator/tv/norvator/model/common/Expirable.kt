package app.norvator.tv.norvator.model.common

import java.util.concurrent.TimeUnit

/**
 * A value that is good until [expiresAt] (millis). Once the time has passed, [value] reads null;
 * [expiredValue] still gives what was stored.
 */
class Expirable<T>(
    private val stored: T? = null,
    expiresAt: Long = 0L,
) {
    /** When the value stops being good (millis). */
    var expiresAt: Long = expiresAt
        private set

    val hasExpired: Boolean
        get() = System.currentTimeMillis() >= expiresAt

    val value: T?
        get() = if (hasExpired) null else stored

    val expiredValue: T?
        get() = stored

    /** Ends the validity now; the stored value stays readable through [expiredValue]. */
    fun expireNow() {
        expiresAt = 0L
    }

    /** The changed value, valid until the same time; nothing when no value is stored. */
    fun mutate(change: (T) -> T): Expirable<T> = Expirable(stored?.let(change), expiresAt)
}

/** This value, valid for [seconds] from now. */
fun <T> T.expireIn(seconds: Number): Expirable<T> =
    Expirable(this, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds.toLong()))

@JvmName("expireValueIn")
fun <T> expireIn(value: T, seconds: Number): Expirable<T> = value.expireIn(seconds)

/** This value, valid until [timeMillis]. */
fun <T> T.expireAt(timeMillis: Long): Expirable<T> = Expirable(this, timeMillis)
