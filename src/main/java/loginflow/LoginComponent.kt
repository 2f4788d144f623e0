package loginflow

import app.norvator.tv.norvator.login.LoginActivity

/**
 * The login screen's subcomponent, built around the screen's LoginPresenterFactory: fills
 * LoginActivity with its presenter and helpers.
 */
interface LoginComponent {
    fun inject(activity: LoginActivity)
}
