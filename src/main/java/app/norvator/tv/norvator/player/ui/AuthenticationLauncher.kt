/*
 * Collects the authentication flow into an AuthenticationCollector. Execute suspends until the
 * flow completes or its coroutine is cancelled.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import kotlinx.coroutines.flow.Flow

class AuthenticationLauncher(
    private val flow: Flow<AuthenticationApi?>,
    private val activity: PlayerActivity
) {
    suspend fun execute() {
        flow.collect(AuthenticationCollector(activity))
    }
}
