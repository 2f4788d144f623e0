package clock

/**
 * Wall-clock milliseconds since the Unix epoch, so it jumps when device time changes.
 */
class SystemClock2 : Clock2 {
    override fun now(): Long = System.currentTimeMillis()
}
