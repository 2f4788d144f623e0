/*
 * Turns integer login-status values into actions. 0 calls the retry callback with the stored flag,
 * 1 clears caches then restarts login with false, 2 shows an error, and any other value is
 * ignored.
 */
package app.norvator.tv.norvator.login

import app.login.view.LoginView as LoginActions
import app.di.module.AppPreferences
import kotlinx.coroutines.flow.FlowCollector

class ProgressCollector(
        private val sharedPrefs: AppPreferences,
        private val loginActions: LoginActions,
        private val onRetry: (Boolean) -> Unit,
        private val onStartLogin: (Boolean) -> Unit,
        private val retryFlag:Boolean
) : FlowCollector<Int> {
    override suspend fun emit(it: Int) {
        when (it) {
            0 -> {
                onRetry(retryFlag)
            }
            1 -> {
                sharedPrefs.clearCaches()
                onStartLogin(false)
            }
            2 -> {
                loginActions.showError()
            }
        }
    }
}
