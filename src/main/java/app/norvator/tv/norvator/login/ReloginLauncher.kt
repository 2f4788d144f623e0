/*
 * Plain callback that, on each call, launches a coroutine in the given scope to run a new
 * ReloginAction with the same backoff event, retry callback and flag.
 */
package app.norvator.tv.norvator.login

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.ui.navbar.BackoffEvent

class ReloginLauncher(
    private val coroutineScope: CoroutineScope,
    private val backoffEvent: BackoffEvent,
    private val retry: (Boolean) -> Unit,
    private val shouldRelogin:Boolean
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            ReloginAction(backoffEvent, retry, shouldRelogin).invoke()
        }
    }

}
