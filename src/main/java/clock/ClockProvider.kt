/*
 * Supplies a Clock; each createClock call returns a new SystemClock.
 */
package clock

class ClockProvider {
    fun createClock(): Clock = SystemClock()
}
