/*
 * Reacts to each emitted authentication API by first releasing the player, then opening the
 * matching login screen for SAPI or TVAPI. A null value releases the player and opens no login
 * screen.
 */
package app.norvator.tv.norvator.player.ui

import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import kotlinx.coroutines.flow.FlowCollector

class AuthenticationCollector(
    private val activity: PlayerActivity
) : FlowCollector<AuthenticationApi?> {
    override suspend fun emit(value: AuthenticationApi?) {
        activity.releasePlayer()
        when (value) {
            AuthenticationApi.SAPI -> LoginActivity.startLogin(activity, 0)
            AuthenticationApi.TVAPI -> TvApiLoginActivity.startLogin(activity, null, false, true)
            else -> Unit
        }
    }
}
