/*
 * Flow catch handler that prints the stack trace and emits nothing.
 */
package app.norvator.tv.norvator.login

import kotlinx.coroutines.flow.FlowCollector

object ErrorPrinter {
    suspend fun print(collector: FlowCollector<Int>, error: Throwable) {
        error.printStackTrace()
    }
}
