/*
 * Pairing error callback that only prints the throwable's stack trace.
 */
package app.norvator.tv.norvator.login

object LoginThrowablePrinter : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        e.printStackTrace()
    }
}
