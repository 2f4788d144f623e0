package clock

/**
 * Current time in milliseconds; SystemClock2 backs it with wall-clock time.
 */
interface Clock2 {
    fun now(): Long
}
