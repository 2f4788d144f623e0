/*
 * Supplies a main-thread coroutine scope whose SupervisorJob keeps one failed child from
 * cancelling its siblings, plus the main dispatcher.
 */
package app.di2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class CoroutineScopeProvider {
    fun createScope(): CoroutineScope =
        CoroutineScope(Dispatchers.Main.plus(SupervisorJob()))

    fun mainDispatcher(): CoroutineDispatcher =
        Dispatchers.Main
}
