/*
 * Error callback that prints a throwable's stack trace, nothing else.
 */
package app.norvator.tv.norvator.login

object DeviceThrowablePrinter : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        e.printStackTrace()
    }
}
