/*
 * Lets an implementer receive the LoginActivity it should bind.
 */
package login2

import app.norvator.tv.norvator.login.LoginActivity

interface LoginViewCallback {

    fun bindView(playerView: LoginActivity)

}
