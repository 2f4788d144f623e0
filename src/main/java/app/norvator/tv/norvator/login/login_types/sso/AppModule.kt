package app.norvator.tv.norvator.login.login_types.sso

import android.net.Uri
import app.di3.AppComponent
import app.lifecycle.EndBoundBase
import app.login.LifecycleAwareHandler
import app.login.view.BaseLoginView
import app.login.view.LoginResultHandler
import app.stopmarker.LoginRepository
import io.reactivex.Maybe
import io.reactivex.disposables.CompositeDisposable
import network.BaseUrlHelper

/**
 * The SSO web sign-in: opens the login server's SSO page, which sends the browser back to
 * [REDIRECT_URL] with an oauth code (or an error when the user gives up); the code is turned into a
 * device pairing.
 */
class AppModule(
    dp: AppComponent,
    private val loginView: BaseLoginView?,
    onEnd: Maybe<Boolean>,
    private val baseUrlHelper: BaseUrlHelper,
    private val paringTransaction: LoginRepository
) : EndBoundBase(dp, onEnd), LifecycleAwareHandler {

    private val disposables = CompositeDisposable()
    private val resultHandler = loginView?.let { view -> LoginResultHandler(dp.getAppPreferences(), view) { false } }

    /** The SSO page, told where to send the user back. */
    override fun getLabel(): String =
        baseUrlHelper.getBaseUrl().trimEnd('/') + "/sso/login?redirect_uri=" + Uri.encode(REDIRECT_URL)

    /** The way back with a code: the login is started with it. */
    override fun isAllowed(key: String): Boolean {
        if (!key.startsWith(REDIRECT_URL)) return false
        val code = Uri.parse(key).getQueryParameter("code") ?: return false
        login(code)
        return true
    }

    /** The way back without a code: the user cancelled or the server refused. */
    override fun isBlocked(key: String): Boolean =
        key.startsWith(REDIRECT_URL) && Uri.parse(key).getQueryParameter("code") == null

    private fun login(code: String) {
        val view = loginView ?: return
        view.setProgressVisible(true)
        disposables.add(
            takeUntilEnd(paringTransaction.loginWithOauthCode(code, view.isTablet()))
                .subscribe({ pairHash ->
                    view.setProgressVisible(false)
                    resultHandler?.handleResult(pairHash, 0)
                }, { error ->
                    error.printStackTrace()
                    view.setProgressVisible(false)
                    view.showError()
                })
        )
    }

    override fun onDestroy() {
        disposables.dispose()
    }

    companion object {
        const val REDIRECT_URL = "app://sso/callback"
    }
}
