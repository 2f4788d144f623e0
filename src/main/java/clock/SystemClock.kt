/*
 * Clock that reports wall-clock time as epoch milliseconds from System.currentTimeMillis.
 */
package clock

class SystemClock : Clock {
    override fun now(): Long = System.currentTimeMillis()
}
