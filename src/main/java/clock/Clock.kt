package clock

/**
 * Current time in milliseconds; SystemClock backs it with wall-clock time.
 */
interface Clock {
    fun now(): Long
}
