/*
 * Suspending action that publishes a null backoff, then calls the retry callback with the stored
 * flag.
 */
package app.norvator.tv.norvator.login

import app.ui.navbar.BackoffEvent
import app.ui.navbar.publishBackoff

internal class ReloginAction(
        private val backoffEvent: BackoffEvent,
        private val retry: (Boolean) -> Unit,
        private val shouldRelogin:Boolean
) : suspend () -> Unit {
    override suspend fun invoke() {
        backoffEvent.publishBackoff(null)
        retry.invoke(shouldRelogin)
    }
}
