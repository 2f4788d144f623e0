/*
 * Runs login by credentials or by pairing code through the repository and routes each result to a
 * LoginResultHandler. Both calls first show progress on the view; on failure they log the error,
 * hide progress and show the error. Every subscription is added to one CompositeDisposable that
 * onDestroy disposes, and each stream also passes through takeUntilEnd from EndBoundBase, which is
 * given destroyEvent.
 */
package pairing

import app.di.module.AppPreferences
import app.di3.AppComponent
import app.lifecycle.EndBoundBase
import app.login.view.LoginResultHandler
import app.login.view.LoginView
import app.norvator.tv.norvator.model.tvapi.mapper.Mapper
import app.norvator.tv.norvator.model.login.PairHash
import app.stopmarker.LoginRepository

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Maybe

internal class LoginPresenterImpl(
    dp: AppComponent,
    private val paringTransaction: LoginRepository,
    private val sharedPrefs: AppPreferences,
    private val view: LoginView,
    destroyEvent: Maybe<Boolean>
) : EndBoundBase(dp, destroyEvent), LoginPresenter {

    /**
     * Built in init, so it exists before any login or pairing call can reach it.
     */
    private lateinit var baseLoginChallengeHandler: LoginResultHandler
    private val compositeDisposable = CompositeDisposable()

    init {
        createLoginChallengeHandler()
    }

    private fun createLoginChallengeHandler() {
        baseLoginChallengeHandler =
            LoginResultHandler(
                sharedPrefs,
                view,
                Mapper<PairHash, Boolean> { pairHash -> // true when the error has been handled here
                    when (pairHash.error) {
                        "badcode", "baduser" -> {
                            view.showError()
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }
            )
    }

    override fun loginWithCredentials(login: String?, password: String?) {
        // A null or empty field shows the error at once, with no request and without showing
        // progress.
        if (login.isNullOrEmpty() || password.isNullOrEmpty()) {
            view.showError()
        } else {
            // Only the error branch below hides progress again; the success path leaves that to
            // handleResult.
            view.setProgressVisible(true)
            compositeDisposable.add(
                paringTransaction
                    .loginWithPassword(password, login, view.isTablet())
                    .compose { takeUntilEnd(it) }
                    .subscribe(
                        { baseLoginChallengeHandler.handleResult(it, 0) },
                        { e ->
                            LoginErrorLogger(e)
                            view.setProgressVisible(false)
                            view.showError()
                        }
                    )
            )
        }
    }

    override fun pairWithCode(pairingCode: String) {
        // Unlike loginWithCredentials, the code is not checked for emptiness before the request is
        // sent.
        view.setProgressVisible(true)
        compositeDisposable.add(
            paringTransaction.loginWithBoxCode(pairingCode, view.isTablet())
                .compose { takeUntilEnd(it) }.subscribe({ baseLoginChallengeHandler.handleResult(it, 0) }, { e ->
                    PairingErrorLogger(e)
                    view.setProgressVisible(false)
                    view.showError()
                })
        )
    }

    override fun onDestroy() {
        // After disposal, any later add disposes the new subscription immediately, so calls made
        // after onDestroy never deliver results.
        compositeDisposable.dispose()
    }

    /**
     * Both logger objects do the same thing: print the stack trace.
     */
    private object PairingErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) = e.printStackTrace()
    }

    private object LoginErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) = e.printStackTrace()
    }
}
